/*
 * The process control of a server older than 12c, through opmnctl.
 */
package obi

class AdminServer {
  Server server

  AdminServer(Server server) {
    this.server = server
  }

  /**
   * Runs action (e.g. restart) on the component's first instance, e.g. coreapplication_obis1.
   */
  def controlComponent(String component, String action) {
    server.run('opmnctl', ["${action}proc", "ias-component=coreapplication_${component}1"])
  }
}
