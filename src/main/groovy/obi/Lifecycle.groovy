/*
 * The repository's life cycle on the server: the 12c datamodel tool and the XML tools, run with
 * the Server's login and service instance.
 */
package obi

import groovy.util.logging.Slf4j

@Slf4j
class Lifecycle {
  Server server

  Lifecycle(Server server) {
    this.server = server
  }

  def datamodel(String command, List args) {
    server.run('datamodel', [command] + args + ['-U', server.username, '-P', server.password, '-SI', server.serviceInstance])
  }

  def exportRpd(file, password) {
    datamodel('downloadrpd', ['-O', file, '-W', password])
  }

  def importRpd(file, password) {
    datamodel('uploadrpd', ['-I', file, '-W', password])
  }

  def exportConnPools(conn, variables) {
    datamodel('listconnpool', ['-O', conn] + (variables ? ['-V'] : []))
  }

  def importConnPools(conn) {
    datamodel('updateconnpool', ['-C', conn])
  }

  def exportRpdVars(vars) {
    datamodel('listvar', ['-O', vars])
  }

  def importRpdVars(vars) {
    datamodel('updatevar', ['-C', vars])
  }

  /**
   * Writes the repository binary to out as XML; 'xml', the plain XML form, is the tool's own
   * output, so format adds no argument. With debug, the tool's output is shown.
   */
  def metadataXml(binary, out, password, String format, Boolean debug, List args) {
    show(server.run('biserverxmlgen', ['-R', binary, '-P', password, '-O', out] + args), debug)
  }

  def metadataPatch(file, password, Boolean debug) {
    show(server.metadataPatch(file, password, false), debug)
  }

  def show(String output, Boolean debug) {
    if (debug) server.project.logger.lifecycle(output)
  }
}
