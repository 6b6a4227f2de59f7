/*
 * Test helper: runs Debian's Gradle 4.4.1 on a build script that applies the built plugin, with obi
 * pointed at a fresh copy of stubs/obiee.
 */
package gradle

class PluginRun {
  File dir = File.createTempDir()
  File obiee = new File(dir, 'obiee')
  File online = new File(obiee, 'bidata/service_instances/ssi/repository.rpd')
  File catalog = new File(obiee, 'bidata/service_instances/ssi/catalog')
  Map env = [:]
  String output

  PluginRun() {
    assert ['cp', '-r', 'stubs/obiee', obiee.path].execute().waitFor() == 0
  }

  File file(String path) {
    new File(dir, path)
  }

  /**
   * Writes build.gradle (the plugin and obi, then script), runs gradle with tasks and tells
   * whether the build passed; output holds what it printed.
   */
  boolean run(String script, String... tasks) {
    file('build.gradle').text = """
buildscript { dependencies { classpath files('${new File('target/classes').absolutePath}') } }
apply plugin: 'obi'
obi { middlewareHome = domainHome = file('obiee'); username = 'weblogic'; password = 'secret' }
""" + script
    def builder = new ProcessBuilder(['gradle', '--no-daemon', '-q'] + tasks.toList()).directory(dir).redirectErrorStream(true)
    builder.environment().putAll(env)
    def process = builder.start()
    output = process.text
    process.waitFor() == 0
  }
}
