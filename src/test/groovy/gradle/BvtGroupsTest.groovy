/*
 * Declares two BVT groups in a build script and checks that createConfigFile writes the XML of the
 * group it is called on, with a baseline and a revision deployment, the credentials as given and a
 * switch per test plugin.
 */
package gradle

import org.junit.Test

class BvtGroupsTest {
  PluginRun gradle = new PluginRun()

  @Test
  void buildScriptWritesTheConfigFileOfItsGroup() {
    assert gradle.run('''
bvtGroups {
  sales { bvtDir = file('bvt'); analyticsUrl = 'http://127.0.0.1:9704/analytics'; testUser = 'weblogic'; reportEnabled = false }
  hr { bvtDir = file('bvt'); analyticsUrl = 'http://127.0.0.1:9704/analytics' }
}
task config { doLast { mkdir('bvt'); bvtGroups.sales.createConfigFile('web&logic', 'se<&cret') } }
''', 'config'), gradle.output
    def config = new XmlSlurper().parse(gradle.file('bvt/sales-config.xml'))
    assert config.Deployment*.@name*.text() == ['salesBaselineBvt', 'salesRevisionBvt']
    assert config.Deployment.Server.AnalyticsURL*.text() == ['http://127.0.0.1:9704/analytics'] * 2
    assert config.Deployment.Server.UserName*.text() == ['web&logic'] * 2
    // The login contains & and <, so getting it back unchanged through XmlSlurper shows the file
    // escapes it as XML text.
    assert config.Deployment.Server.Password*.text() == ['se<&cret'] * 2
    // reportEnabled = false turns report off; ui and dashboard are off too although the script
    // sets neither.
    assert config.Tests.TestPlugin.collectEntries { [it.@name.text() - 'com.oracle.biee.bvt.plugin.', it.@enabled.text()] } ==
        [catalog: 'true', ui: 'false', report: 'false', logicalquery: 'true', dashboard: 'false']
    assert !gradle.file('bvt/hr-config.xml').exists()
  }
}
