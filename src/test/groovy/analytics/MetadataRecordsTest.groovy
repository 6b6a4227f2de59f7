/*
 * Runs the compare task twice on two small repositories and checks that
 * build/analytics/metadata.json gains one JSON line per difference on each run. Each line carries
 * the checkmate settings, the Git commit and branch from the environment, and the task's context
 * as buildgroup.
 */
package analytics

import gradle.PluginRun
import groovy.json.JsonSlurper
import org.junit.Test

class MetadataRecordsTest {
  PluginRun gradle = new PluginRun()

  @Test
  void compareAppendsARecordForEachDifference() {
    gradle.file('previous.rpd').text = 'password=Admin123\n"Sales".."Orders",Table,Physical\n'
    gradle.file('current.rpd').text = 'password=Admin123\n"Sales".."Returns",Table,Physical\n"A".P,Connection Pool,Physical,dsn=x\n'
    gradle.env = [GIT_COMMIT: 'abc123', GIT_BRANCH: 'main']
    def script = '''
checkmate { buildId = '42'; organization = 'acme' }
task compare(type: gradle.MetadataCompareTask) {
  previous = file('previous.rpd'); current = file('current.rpd'); password = 'Admin123'; context = 'release'; compare = file('compare.csv')
}'''
    assert gradle.run(script, 'compare'), gradle.output
    // --rerun-tasks makes the second run compare again, and records are appended rather than
    // replaced, so 2 runs × 3 differences give 6 lines.
    assert gradle.run(script, 'compare', '--rerun-tasks'), gradle.output
    def records = gradle.file('build/analytics/metadata.json').readLines().collect { new JsonSlurper().parseText(it) }
    assert records.size() == 6
    assert records.every { it.buildid == '42' && it.organization == 'acme' && it.commithash == 'abc123' && it.scmbranch == 'main' && it.buildgroup == 'release' }
    // The first run lists both creations, then the deletion; quotes and the empty middle part
    // leave the names, so "Sales".."Orders" becomes Sales.Orders.
    assert records.take(3).collect { [it.objectname, it.changetype, it.objecttype, it.objectcategory, it.objectmisc, it.linenumber] } == [
        ['A.P', 'Created', 'Connection Pool', 'Physical', 'dsn=x', 1],
        ['Sales.Returns', 'Created', 'Table', 'Physical', '', 2],
        ['Sales.Orders', 'Deleted', 'Table', 'Physical', '', 3]]
  }
}
