/*
 * Stand-in for the BI server's SOAP web services (not the real server), for the metadata reload
 * after a patch. Run it as `groovy stubs/soap-server.groovy PORT USER PASSWORD RECORD`: it listens
 * on 127.0.0.1:PORT, answers logon with a new session id when the name and password are USER and
 * PASSWORD (a SOAP fault otherwise), and appends a line to the file RECORD for each reloadMetadata
 * asked with a session that it gave out.
 */
import com.sun.net.httpserver.HttpServer

def (port, user, password, record) = args
def sessions = [] as Set
def server = HttpServer.create(new InetSocketAddress('127.0.0.1', port as int), 0)
server.createContext('/') { exchange ->
  def request = new XmlSlurper().parse(exchange.requestBody).Body.'*'[0]
  def reply = null
  if (request.name() == 'logon' && request.name.text() == user && request.password.text() == password) {
    def session = UUID.randomUUID().toString()
    sessions << session
    reply = "<sawsoap:logonResult><sawsoap:sessionID>${session}</sawsoap:sessionID></sawsoap:logonResult>"
  } else if (request.name() == 'reloadMetadata' && request.sessionID.text() in sessions) {
    new File(record) << "reloadMetadata ${request.sessionID.text()}\n"
    reply = '<sawsoap:reloadMetadataResult/>'
  }
  def body = reply ?: "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>${request.name()} refused</faultstring></soap:Fault>"
  def bytes = ('<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/" ' +
      "xmlns:sawsoap=\"urn://oracle.bi.webservices/v6\"><soap:Body>${body}</soap:Body></soap:Envelope>").getBytes('UTF-8')
  exchange.responseHeaders.add('Content-Type', 'text/xml; charset=utf-8')
  exchange.sendResponseHeaders(reply ? 200 : 500, bytes.length)
  exchange.responseBody.withStream { it << bytes }
}
server.start()
println "SOAP stand-in on 127.0.0.1:${port}"
