/*
 * Writes the server's connection pools to the conn file. On 12c the lifecycle exports them
 * directly, honouring the variables flag. Otherwise it exports the repository to a binary file
 * under the task's temporary directory, then converts that file to XML with the password.
 */
package gradle

import obi.Lifecycle
import obi.Server

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ConnPoolsExportTask extends DefaultTask {

  @OutputFile
  File conn
  /**
   * Read only on the 12c path; the other path ignores it.
   */
  @Input
  Boolean variables = false
  @Input
  String password
  Server product

  private transient static final Logger log = LoggerFactory.getLogger('gradle.ConnPoolsExportTask')

  @TaskAction
  def connPoolsExport() {
    def lifecycle = new Lifecycle(product)
    if (product.is12c())
      lifecycle.exportConnPools(conn, variables)
    else {
      // Kept in temporaryDir, so this intermediate file is not a declared task output.
      def binary = new File(temporaryDir, 'conn-pools.rpd')
      lifecycle.exportRpd(binary, password)
      // Debug output follows the Gradle logger's level; the extra flags are passed to the
      // conversion unchanged.
      lifecycle.metadataXml(binary, conn, password, 'xml', project.getLogger().isDebugEnabled(), [ '-C', '-8' ])
    }
  }
}
