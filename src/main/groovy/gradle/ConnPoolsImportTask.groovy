/*
 * Loads connection pools from the conn file back into the server. On 12c the lifecycle imports
 * them directly. On other versions the file is applied as a metadata patch, which needs the
 * repository password.
 */
package gradle

import obi.Lifecycle
import obi.Server

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ConnPoolsImportTask extends DefaultTask {
  @InputFile
  File conn
  /**
   * Used only on the non-12c path; 12c imports ignore it.
   */
  @Input
  String password
  Server product

  private transient static final Logger log = LoggerFactory.getLogger('gradle.ConnPoolsImportTask')

  @TaskAction
  def connPoolImportTask() {
    def lifecycle = new Lifecycle(product)
    if (product.is12c())
      lifecycle.importConnPools(conn)
    else
      lifecycle.metadataPatch(conn, password, project.getLogger().isDebugEnabled())
  }
}
