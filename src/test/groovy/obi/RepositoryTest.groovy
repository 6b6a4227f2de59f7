/*
 * Checks the repository tasks against the copied server tools: download, compare, merge, patching
 * through an original or online, and round trips of connection pools and variables. Repository
 * files here are text, a password line followed by one object per line, so the helpers write and
 * read that form.
 */
package obi

import gradle.PluginRun
import org.junit.Test

class RepositoryTest {
  PluginRun gradle = new PluginRun()

  /**
   * Writes a repository with the online one's password and these objects.
   */
  File repository(String name, List objects) {
    def file = gradle.file(name)
    file.text = (['password=Admin123'] + objects).join('\n') + '\n'
    file
  }

  List objects(File repository) {
    // drop(1) removes the password line, leaving the objects in file order.
    repository.readLines().drop(1)
  }

  @Test
  void downloadCopiesTheOnlineRepository() {
    assert gradle.run("task download(type: gradle.MetadataDownloadTask) { repository = file('dl.rpd'); password = 'Admin123' }", 'download'), gradle.output
    assert gradle.file('dl.rpd').text == gradle.online.text
  }

  @Test
  void compareWritesPatchUnpatchAndEachDifferenceOnce() {
    repository('previous.rpd', ['"A"..T1,Table,Physical', '"A"..T2,Table,Physical', '"A".P,Connection Pool,Physical,dsn=x'])
    repository('current.rpd', ['"A"..T1,Table,Physical', '"A"..T3,Table,Physical', '"A".P,Connection Pool,Physical,dsn=y'])
    assert gradle.run('''
task compare(type: gradle.MetadataCompareTask) {
  previous = file('previous.rpd'); current = file('current.rpd'); password = 'Admin123'; context = 'ci'
  patch = file('patch.txt'); unpatch = file('unpatch.txt'); compare = file('compare.csv')
}''', 'compare'), gradle.output
    // T1 is unchanged and so absent; T2 was deleted, T3 created, and the pool changed as dsn went
    // from x to y. sort() keeps the check free of output order.
    assert gradle.file('compare.csv').readLines().sort() ==
        ['"A"..T2,Deleted,Table,Physical', '"A"..T3,Created,Table,Physical', '"A".P,Changed,Connection Pool,Physical,dsn=y']
    assert gradle.file('patch.txt').readLines().sort() == ['+"A"..T3,Table,Physical', '+"A".P,Connection Pool,Physical,dsn=y', '-"A"..T2,Table,Physical']
    // unpatch undoes patch: it adds T2 back with dsn=x and removes T3.
    assert gradle.file('unpatch.txt').readLines().sort() == ['+"A"..T2,Table,Physical', '+"A".P,Connection Pool,Physical,dsn=x', '-"A"..T3,Table,Physical']
  }

  @Test
  void mergePatchesTheBinaryAndWritesDecisions() {
    repository('original.rpd', ['"A"..T1,Table,Physical'])
    def bin = repository('bin.rpd', ['"A"..T1,Table,Physical', '"A"..Local,Table,Physical'])
    gradle.file('patch.txt').text = '+"A"..T2,Table,Physical\n-"A"..T1,Table,Physical\n'
    assert gradle.run('''
task merge(type: gradle.MetadataMergeTask) {
  bin = file('bin.rpd'); patch = file('patch.txt'); original = file('original.rpd'); password = 'Admin123'; decision = file('decision.txt')
}''', 'merge'), gradle.output
    // The patch adds T2 and deletes T1 relative to original; Local exists only in bin and survives
    // the merge.
    assert objects(bin) == ['"A"..Local,Table,Physical', '"A"..T2,Table,Physical']
    // One decision line per patch line, in patch order.
    assert gradle.file('decision.txt').readLines() == ['upgrade,applied,+"A"..T2,Table,Physical', 'upgrade,applied,-"A"..T1,Table,Physical']
  }

  @Test
  void patchGoesToTheOnlineRepositoryWithOrWithoutOriginal() {
    repository('original.rpd', [])
    gradle.file('patch.txt').text = '+"A"..T2,Table,Physical\n-"Sales DB".."Orders",Table,Physical\n'
    gradle.file('online.txt').text = '+"B"..Online,Table,Physical\n'
    assert gradle.run('''
task viaOriginal(type: gradle.MetadataPatchTask) {
  patch = file('patch.txt'); password = 'Admin123'; original = file('original.rpd'); target = file('target.rpd'); decision = file('decision.txt')
}
task online(type: gradle.MetadataPatchTask) { patch = file('online.txt'); password = 'Admin123' }
''', 'viaOriginal', 'online'), gradle.output
    // The online repository holds the work of both tasks: viaOriginal added T2 and removed the
    // Sales DB Orders table, online added B's table.
    def online = objects(gradle.online)
    assert '"A"..T2,Table,Physical' in online && '"B"..Online,Table,Physical' in online
    assert !('"Sales DB".."Orders",Table,Physical' in online)
    // target.rpd matches the server as viaOriginal left it, before the online task added B's
    // table.
    assert objects(gradle.file('target.rpd')) == online - '"B"..Online,Table,Physical'
    assert gradle.file('decision.txt').exists()
  }

  /**
   * Exports with task export, changes the file in a task and imports it with task restore.
   */
  boolean roundTrip(String export, String change, String imports) {
    // restore.dependsOn change makes the single requested task restore run export, then change,
    // then restore in one build.
    gradle.run("$export\ntask change(dependsOn: 'export') { doLast { $change } }\n$imports\nrestore.dependsOn change", 'restore')
  }

  @Test
  void connectionPoolsComeBackChanged12c() {
    // variables = true also brings the Region variable into pools.txt, as the later assertion
    // shows.
    assert roundTrip("task export(type: gradle.ConnPoolsExportTask) { conn = file('pools.txt'); password = 'Admin123'; variables = true }",
        "file('pools.txt').text = file('pools.txt').text.replace('salesdb', 'newdb').replace(',EU', ',US')",
        "task restore(type: gradle.ConnPoolsImportTask) { conn = file('pools.txt'); password = 'Admin123' }"), gradle.output
    assert gradle.file('pools.txt').readLines() == ['"Sales DB"."Sales Pool",Connection Pool,Physical,dsn=newdb', '"Region",Variable,Repository,US']
    // Index 0 is the pool and index 4 the Region variable, so both edits reached the server.
    assert objects(gradle.online)[0] == '"Sales DB"."Sales Pool",Connection Pool,Physical,dsn=newdb'
    assert objects(gradle.online)[4] == '"Region",Variable,Repository,US'
  }

  @Test
  void connectionPoolsComeBackChangedOnOlderServers() {
    assert roundTrip("obi.compatibility = '11.1.1.9'\ntask export(type: gradle.ConnPoolsExportTask) { conn = file('pools.xml'); password = 'Admin123' }",
        "file('pools.xml').text = file('pools.xml').text.replace('salesdb', 'newdb')",
        "task restore(type: gradle.ConnPoolsImportTask) { conn = file('pools.xml'); password = 'Admin123' }"), gradle.output
    assert gradle.file('pools.xml').readLines() == ['+"Sales DB"."Sales Pool",Connection Pool,Physical,dsn=newdb']
    // Compared with the copied repository after replacing salesdb, nothing else on the server
    // moved.
    assert objects(gradle.online) == objects(new File('stubs/obiee/bidata/service_instances/ssi/repository.rpd'))
        .collect { it.replace('salesdb', 'newdb') }
  }

  @Test
  void variablesComeBackChanged() {
    assert roundTrip("task export(type: gradle.VariablesExportTask) { vars = file('vars.txt') }",
        "file('vars.txt').text = file('vars.txt').text.replace(',EU', ',US')",
        "task restore(type: gradle.VariablesImportTask) { vars = file('vars.txt') }"), gradle.output
    // Only the variable is exported, and EU has become US.
    assert gradle.file('vars.txt').text == '"Region",Variable,Repository,US\n'
    assert objects(gradle.online)[4] == '"Region",Variable,Repository,US'
  }

  @Test
  void aToolsFailureFailsTheTaskUnlessIgnored() {
    repository('bin.rpd', [])
    gradle.file('patch.txt').text = ''
    // The script is left unclosed so each run closes it, with or without ignore.
    def merge = "task merge(type: gradle.MetadataMergeTask) { bin = file('bin.rpd'); patch = file('patch.txt'); original = file('bin.rpd'); password = 'wrong'"
    assert !gradle.run(merge + '}', 'merge')
    // The wrong password makes patchrpd exit with 1; Server.run puts the tool name, the reason and
    // its output into the GradleException.
    assert gradle.output.contains('patchrpd exited with 1') && gradle.output.contains('wrong password')
    // ignore = true lets the same failure pass, since run then returns the output instead of
    // throwing.
    assert gradle.run(merge + '; ignore = true }', 'merge'), gradle.output
  }
}
