/*
 * Exports a BAR, changes the service instance, and imports the BAR without its catalog; then
 * checks that reset empties the instance and that a failing WLST script fails the build.
 */
package obi

import gradle.PluginRun
import java.util.zip.ZipFile
import org.junit.Test

class DomainTest {
  PluginRun gradle = new PluginRun()

  @Test
  void barExportThenImportWithoutCatalog() {
    // Kept to show that the import brings back the repository the export saw.
    def exported = gradle.online.text
    assert gradle.run('''
task barExport(type: gradle.BarExportTask) { bar = file('ssi.bar'); appName = 'Sales'; appVersion = '2' }
task change(dependsOn: barExport) { doLast {
  obi.catalogDir.deleteDir(); mkdir("${obi.catalogDir}/shared")
  file("${obi.catalogDir}/shared/New").text = 'new'
  file("${obi.catalogDir}/../repository.rpd").text = 'password=Admin123\\n'
} }
task barImport(type: gradle.BarImportTask, dependsOn: change) { artifact = file('ssi.bar'); webcat = false }
''', 'barImport'), gradle.output
    def bar = new ZipFile(gradle.file('ssi.bar'))
    assert bar.entries()*.name.sort() == ['catalog/shared/Sales/Orders', 'manifest', 'repository.rpd']
    // The script sets no description, and the manifest records None for it.
    assert bar.getInputStream(bar.getEntry('manifest')).text == 'name=Sales\ndescription=None\nversion=2\n'
    assert gradle.file('build/bar/ssi.bar').bytes == gradle.file('ssi.bar').bytes
    assert gradle.online.text == exported
    // webcat = false keeps the changed catalog, so New survives while the repository is restored.
    assert gradle.catalog.list() as List == ['shared'] && new File(gradle.catalog, 'shared').list() as List == ['New']
  }

  @Test
  void barResetEmptiesTheServiceInstance() {
    assert gradle.run('task barReset(type: gradle.BarResetTask)', 'barReset'), gradle.output
    assert gradle.online.text == 'password=Admin123\n'
    assert gradle.catalog.list() as List == []
  }

  @Test
  void aScriptErrorFailsTheTask() {
    gradle.file('broken.bar').text = 'not a zip'
    assert !gradle.run("task barImport(type: gradle.BarImportTask) { artifact = file('broken.bar') }", 'barImport')
    // The artifact is not a zip, so the script raises BadZipFile and the failed exec fails the
    // build.
    assert gradle.output.contains('BadZipFile')
  }
}
