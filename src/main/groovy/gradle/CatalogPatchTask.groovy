/*
 * Runs the same create-then-apply patch sequence as the merge task, but takes the catalog
 * directory from the product rather than from a task input. It can then make the server pick up
 * the change. On 12c it reloads metadata through the SOAP Service; otherwise it restarts the obips
 * component through the admin server.
 */
package gradle

import obi.Server
import obi.soap.Service

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CatalogPatchTask extends DefaultTask {

  @InputFile
  File diff
  @OutputFile
  File patch
  @OutputFile
  File outfile
  @Input
  Boolean ignore = false
  /**
   * Optional, so it may be null; Groovy truth treats null like false, and no reload happens.
   */
  @Input @Optional
  Boolean restart
  Server product

  private transient static final Logger log = LoggerFactory.getLogger('gradle.CatalogPatchTask')

  def getCatalogDir() {
    return product.getCatalogDir()
  }
  /**
   * Returns whatever the chosen call returns; patchCatalogTask ignores this value.
   */
  def metadataReload() {
    if (product.is12c())
      return new Service(product).reloadMetadata()
    return product.getAdminServer().controlComponent('obips', 'restart')
  }

  @TaskAction
  def patchCatalogTask() {
    product.catalogCreatePatch(diff, patch, getCatalogDir(), ignore)
    product.catalogApplyPatch(patch, outfile, ignore)
    // Runs only after the patch has been applied, so the reload sees the new catalog content.
    if (restart) metadataReload()
  }
}
