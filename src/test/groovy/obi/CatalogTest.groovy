/*
 * Runs the catalog tasks on the fresh copy of stubs/obiee: merging a diff against a local catalog,
 * patching the service instance's catalog, unarchiving a tar online and offline, and a runcat that
 * outlives its timeout.
 */
package obi

import gradle.PluginRun
import org.junit.Test

class CatalogTest {
  PluginRun gradle = new PluginRun()

  @Test
  void mergeLeavesOutWhatTheCatalogHoldsAndAppliesTheRest() {
    def catalog = gradle.file('catalog/shared')
    catalog.mkdirs()
    new File(catalog, 'Held').text = 'same\n'
    new File(catalog, 'Old').text = 'old\n'
    // Diff lines are + or - with a path, a tab, then content; Held already matches the catalog,
    // New is absent and Old is to be removed.
    gradle.file('diff.txt').text = '+/shared/Held\tsame\n+/shared/New\tnew\n-/shared/Old\t\n'
    assert gradle.run('''
task merge(type: gradle.CatalogMergeTask) { diff = file('diff.txt'); patch = file('patch.txt'); outfile = file('out.txt'); catalog = file('catalog') }
''', 'merge'), gradle.output
    // The patch's first line is not checked; Held drops out because the catalog holds it with the
    // same text, so two of the three entries remain.
    assert gradle.file('patch.txt').readLines().drop(1) == ['+/shared/New\tnew', '-/shared/Old\t']
    assert gradle.file('out.txt').readLines() == ['applied +/shared/New', 'applied -/shared/Old']
    assert catalog.list().sort() == ['Held', 'New']
  }

  @Test
  void patchChangesTheServiceInstancesCatalog() {
    gradle.file('diff.txt').text = '+/shared/Sales/Returns\tReturns by week\n'
    assert gradle.run('''
task patchCatalog(type: gradle.CatalogPatchTask) { diff = file('diff.txt'); patch = file('patch.txt'); outfile = file('out.txt') }
''', 'patchCatalog'), gradle.output
    // With no catalog given, the patch lands in the catalog of the obi domain's service instance
    // ssi.
    assert new File(gradle.catalog, 'shared/Sales/Returns').text == 'Returns by week\n'
  }

  @Test
  void unarchiveReplacesTheFolderOnlineAndOffline() {
    gradle.file('content/Q').mkdirs()
    gradle.file('content/Q/Report').text = 'Quarterly'
    assert ['tar', '-cf', gradle.file('reports.tar').path, '-C', gradle.file('content').path, 'Q'].execute().waitFor() == 0
    gradle.file('offline/shared/Reports').mkdirs()
    gradle.file('offline/shared/Reports/Stale').text = 'stale'
    assert gradle.run('''
task online(type: gradle.CatalogUnarchiveTask) {
  archive = file('reports.tar'); deleteFolder = '/shared/Sales'; deployFolder = '/shared/Reports'; access = 'online'
  permissions = 'inherit'; overwrite = 'all'; timeout = 20000
}
task offline(type: gradle.CatalogUnarchiveTask) {
  archive = file('reports.tar'); deployFolder = deleteFolder = '/shared/Reports'; access = 'offline'; catalog = file('offline')
  permissions = 'inherit'; overwrite = 'all'
}''', 'online', 'offline'), gradle.output
    // The online task deleted /shared/Sales from the service instance's catalog, leaving only
    // Reports under shared.
    assert gradle.catalog.list() as List == ['shared'] && new File(gradle.catalog, 'shared').list() as List == ['Reports']
    assert new File(gradle.catalog, 'shared/Reports/Q/Report').text == 'Quarterly'
    // Offline, the delete folder is the deploy folder, so Stale is gone and only the unpacked Q
    // remains.
    assert gradle.file('offline/shared/Reports').list() as List == ['Q']
    // Online access writes the obi login into credentials.properties in the task's temporary
    // directory, build/tmp/online.
    assert gradle.file('build/tmp/online/credentials.properties').text == 'login=weblogic\npwd=secret\n'
  }

  @Test
  void unarchiveLongerThanTimeoutFailsTheTask() {
    // A runcat.sh that sleeps 30 seconds outlasts the 500 ms timeout, so Server.run ends it and
    // fails the task with that message.
    new File(gradle.obiee, 'bitools/bin/runcat.sh').text = '#!/bin/bash\nexec sleep 30\n'
    gradle.file('reports.tar').text = ''
    assert !gradle.run('''
task unarchive(type: gradle.CatalogUnarchiveTask) {
  archive = file('reports.tar'); deployFolder = deleteFolder = '/shared/Reports'; access = 'online'
  permissions = 'inherit'; overwrite = 'all'; timeout = 500
}''', 'unarchive')
    assert gradle.output.contains('runcat ran longer than 500 ms')
  }
}
