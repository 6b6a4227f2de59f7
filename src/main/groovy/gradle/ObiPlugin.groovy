/*
 * The plugin that a build script applies as 'obi'. It makes the Server and the Checkmate settings
 * extensions, hands the Server to every task of this plugin's types and registers the BVT groups.
 */
package gradle

import common.Checkmate
import obi.Server
import org.gradle.api.Plugin
import org.gradle.api.Project

class ObiPlugin implements Plugin<Project> {

  /**
   * The task types whose product is the obi extension.
   */
  static final List TASK_TYPES = [BarExportTask, BarImportTask, BarResetTask, CatalogMergeTask,
      CatalogPatchTask, CatalogUnarchiveTask, ConnPoolsExportTask, ConnPoolsImportTask,
      MetadataCompareTask, MetadataDownloadTask, MetadataMergeTask, MetadataPatchTask,
      VariablesExportTask, VariablesImportTask]

  void apply(Project project) {
    def server = project.extensions.create('obi', Server, project)
    project.extensions.create('checkmate', Checkmate)
    TASK_TYPES.each { type -> project.tasks.withType(type) { it.product = server } }
    project.extensions.add('bvtGroups', project.container(BvtGroupContainer))
  }
}
