/*
 * Turns a diff file into a patch file checked against an optional catalog directory, then applies
 * that patch to write the output file. Both steps are delegated to the Server in product. The
 * patch is written before it is read back, so the two calls must stay in this order.
 */
package gradle

import obi.Server

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputDirectory
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CatalogMergeTask extends DefaultTask {

  Server product

  @Input
  Boolean ignore = false

  @InputFile
  File diff
  @OutputFile
  File outfile
  @OutputFile
  File patch
  /**
   * Untyped and optional, so it may be null; it is passed unchanged as the catalog argument of
   * catalogCreatePatch.
   */
  @InputDirectory @Optional
  def catalog

  private transient static final Logger log = LoggerFactory.getLogger('gradle.CatalogMergeTask')

  @TaskAction
  def catalogMergeTask() {
    product.catalogCreatePatch(diff, patch, catalog, ignore)
    // Reads the patch file that the previous line just wrote; ignore is passed to both steps.
    product.catalogApplyPatch(patch, outfile, ignore)
  }
}
