/*
 * Deploys a catalog archive into deployFolder through the Server in product. By default it first
 * deletes deleteFolder. The string inputs are passed through unchanged, and both calls share
 * access, catalog, ignore, timeout and the task's temporary directory. Deleting first clears the
 * old content before the archive is unpacked.
 */
package gradle

import obi.Server

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CatalogUnarchiveTask extends DefaultTask {

  @OutputDirectory @Optional
  File catalog
  @Input
  String permissions
  @Input
  String overwrite
  @Input
  String deleteFolder
  @Input
  String deployFolder
  @Input
  String access
  @InputFile
  File archive
  /**
   * Defaults to true, so the delete step runs unless a build script turns it off.
   */
  @Input
  Boolean deleteFirst = true
  @Input
  Boolean ignore = false
  /**
   * The same value bounds both the delete and the unarchive call. A build script sets it as
   * timeout, a name that Gradle's API (5.0 on) gives every task's own timeout getter.
   */
  @Input
  Long timeoutMillis = 5000
  void setTimeout(Long timeout) { timeoutMillis = timeout }
  Server product

  private transient static final Logger log = LoggerFactory.getLogger('gradle.CatalogUnarchiveTask')

  @TaskAction
  def catalogUnarchive() {
    // temporaryDir is the task's own scratch directory from Gradle.
    if (deleteFirst) product.deleteFolder(deleteFolder, access, temporaryDir, catalog, ignore, timeoutMillis)
    product.catalogUnarchive(deployFolder, archive, access, permissions, overwrite, temporaryDir, catalog, ignore, timeoutMillis)
  }
}
