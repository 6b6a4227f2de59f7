/*
 * Starts stubs/soap-server.groovy once for the class and runs a repository patch and a catalog
 * patch with restart = true. On 12c each patch triggers a SOAP metadata reload; older servers
 * restart a component through opmnctl; a refused logon fails the build.
 */
package obi.soap

import gradle.PluginRun
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

class ReloadTest {
  static Process soap
  static int port
  static File reloads = File.createTempFile('reloads', '.log')
  PluginRun gradle = new PluginRun()

  static final String TASKS = '''
task patchRepository(type: gradle.MetadataPatchTask) { patch = file('patch.txt'); password = 'Admin123'; restart = true }
task patchCatalog(type: gradle.CatalogPatchTask) { diff = file('diff.txt'); patch = file('cat.txt'); outfile = file('out.txt'); restart = true }
'''

  /**
   * Starts the SOAP stand-in on a free loopback port and waits until it listens.
   */
  @BeforeClass
  static void startSoap() {
    // Port 0 lets the system choose a free port; the socket is closed before the script binds the
    // same number.
    port = new ServerSocket(0).withCloseable { it.localPort }
    def builder = new ProcessBuilder('groovy', 'stubs/soap-server.groovy', "$port", 'weblogic', 'secret', reloads.path)
    builder.environment().JAVA_HOME = System.getProperty('java.home')
    soap = builder.redirectErrorStream(true).start()
    // The first printed line comes after server.start(), so waiting for it means the server
    // already listens.
    assert soap.inputStream.newReader().readLine().contains("127.0.0.1:$port")
  }

  @AfterClass
  static void stopSoap() {
    soap.destroy()
  }

  boolean patch(String settings) {
    // The log file is shared by the class, so each test empties it first.
    reloads.text = ''
    gradle.file('patch.txt').text = '+"A"..New,Table,Physical\n'
    gradle.file('diff.txt').text = '+/shared/New\tnew\n'
    gradle.run("obi { url = 'http://127.0.0.1:$port/analytics'; $settings }\n$TASKS", 'patchRepository', 'patchCatalog')
  }

  @Test
  void patches12cReloadTheMetadataAfterwards() {
    assert patch(''), gradle.output
    // One reloadMetadata per restarting task, two in all.
    assert reloads.readLines().size() == 2
    assert gradle.online.readLines().last() == '"A"..New,Table,Physical'
    assert new File(gradle.catalog, 'shared/New').text == 'new\n'
  }

  @Test
  void patchesOnOlderServersRestartTheirComponent() {
    assert patch("compatibility = '11.1.1.9'"), gradle.output
    // One restart per task, in the order the tasks ran.
    assert new File(gradle.obiee, 'opmnctl.log').readLines() ==
        ['restartproc ias-component=coreapplication_obis1', 'restartproc ias-component=coreapplication_obips1']
    assert reloads.text == ''
  }

  @Test
  void aWrongPasswordFailsTheLogonAndTheTask() {
    assert !patch("password = 'wrong'")
    assert gradle.output.contains('logon refused')
    // The logon fault stops the task before any reload is asked.
    assert reloads.text == ''
  }
}
