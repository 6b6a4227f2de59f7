/*
 * The WebLogic domain of the server: moves BI service instances in and out as BAR files through
 * the WebLogic scripting tool, with a script written in the task's temporary directory.
 */
package obi

import groovy.util.logging.Slf4j
import org.gradle.api.Project

@Slf4j
class Domain {
  Project project
  Server server
  /**
   * Where exportServiceInstance wrote the BAR, for copyBarExport.
   */
  File exportDir
  /**
   * The copy that copyBarImport made, for importServiceInstance.
   */
  File importFile

  Domain(Project project, Server server) {
    this.project = project
    this.server = server
  }

  /**
   * A value as the script's Python reads it: booleans as True/False, "None" as None, others as
   * strings.
   */
  def python(value) {
    if (value instanceof Boolean) return value ? 'True' : 'False'
    value == 'None' ? 'None' : "'${value}'"
  }

  /**
   * Writes a script that calls function with values into tmp and runs wlst.sh on it; a script
   * error fails the task.
   */
  def wlst(File tmp, String function, List values) {
    def script = new File(tmp, "${function}.py")
    script.text = "${function}(${values.collect { python(it) }.join(', ')})\n"
    project.exec {
      executable "${server.middlewareHome}/oracle_common/common/bin/wlst.sh"
      args script
    }
  }

  def exportServiceInstance(File tmp, credentials, runtime, appName, appDesc, appVersion) {
    exportDir = new File(tmp, 'export')
    project.delete(exportDir)
    exportDir.mkdirs()
    wlst(tmp, 'exportServiceInstance', [server.domainHome, server.serviceInstance, new File(tmp, 'work'),
        exportDir, appName, appDesc, appVersion, runtime, credentials])
  }

  def copyBarExport(File bar) {
    bar.bytes = exportDir.listFiles().find { it.name.endsWith('.bar') }.bytes
  }

  def getImportFile(File artifact) {
    new File(project.buildDir, "bar/${artifact.name}")
  }

  def copyBarImport(File artifact) {
    importFile = getImportFile(artifact)
    importFile.parentFile.mkdirs()
    importFile.bytes = artifact.bytes
  }

  def importServiceInstance(File tmp, credentials, runtime, rpd, webcat, jazn) {
    wlst(tmp, 'importServiceInstance', [server.domainHome, server.serviceInstance, importFile, rpd, webcat,
        jazn, runtime, credentials])
  }

  def resetServiceInstance(File tmp) {
    wlst(tmp, 'resetServiceInstance', [server.domainHome, server.serviceInstance, tmp])
  }
}
