/*
 * The server's SOAP web services at the Server's url: logs on with the Server's login and asks,
 * with that session, for the metadata to be reloaded.
 */
package obi.soap

import groovy.util.logging.Slf4j
import groovy.xml.XmlUtil
import obi.Server
import org.gradle.api.GradleException

@Slf4j
class Service {
  static final String NAMESPACE = 'urn://oracle.bi.webservices/v6'
  Server server

  Service(Server server) {
    this.server = server
  }

  /**
   * Posts request in a SOAP envelope and returns the first element of the answer's Body. A SOAP
   * fault or an HTTP error fails the task.
   */
  def call(String request) {
    def connection = new URL(server.url).openConnection()
    connection.requestMethod = 'POST'
    connection.doOutput = true
    connection.setRequestProperty('Content-Type', 'text/xml; charset=utf-8')
    connection.outputStream.withWriter('UTF-8') {
      it << "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
          "xmlns:sawsoap=\"${NAMESPACE}\"><soapenv:Body>${request}</soapenv:Body></soapenv:Envelope>"
    }
    def status = connection.responseCode
    def stream = status < 400 ? connection.inputStream : connection.errorStream
    def body = stream ? new XmlSlurper().parse(stream).Body : null
    if (status >= 400 || !body || body.Fault.size())
      throw new GradleException("SOAP call to ${server.url} failed, HTTP ${status}: ${body?.Fault?.faultstring}")
    body.'*'[0]
  }

  def logon() {
    call("<sawsoap:logon><sawsoap:name>${XmlUtil.escapeXml(server.username)}</sawsoap:name>" +
        "<sawsoap:password>${XmlUtil.escapeXml(server.password)}</sawsoap:password></sawsoap:logon>").sessionID.text()
  }

  def reloadMetadata() {
    def session = logon()
    log.info("Reloading metadata at ${server.url}")
    call("<sawsoap:reloadMetadata><sawsoap:sessionID>${session}</sawsoap:sessionID></sawsoap:reloadMetadata>")
  }
}
