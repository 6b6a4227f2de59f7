/*
 * The build's own settings for the analytics records, the extension checkmate of a build script.
 */
package common

class Checkmate {
  String buildId
  String organization
  String hostname = InetAddress.localHost.hostName
  /**
   * When true, a record that cannot be written as JSON is logged and left out.
   */
  Boolean ignoreStreamErrors = false

  /**
   * The folder under buildDir that analytics records go to.
   */
  File getAnalyticsDir(File buildDir) {
    new File(buildDir, 'analytics')
  }
}
