/*
 * The Oracle BI server that the tasks work on: the extension obi of a build script. It knows where
 * the server's domain and tools are and runs its command-line tools for the tasks.
 */
package obi

import groovy.util.logging.Slf4j
import java.util.concurrent.TimeUnit
import org.gradle.api.GradleException
import org.gradle.api.Project

@Slf4j
class Server {
  Project project
  String middlewareHome
  String domainHome
  String serviceInstance = 'ssi'
  String compatibility = '12.2.1'
  /**
   * The administrator's login, for the tools, the catalog and the web services.
   */
  String username
  String password
  /**
   * The server's web address, for SOAP calls and online catalog work.
   */
  String url

  Server(Project project) {
    this.project = project
  }

  Boolean is12c() {
    compatibility.startsWith('12')
  }

  def getCommand(String name) {
    "${domainHome}/bitools/bin/${name}.sh".toString()
  }

  def getCatalogDir() {
    new File(domainHome, "bidata/service_instances/${serviceInstance}/catalog")
  }

  def getAdminServer() {
    new AdminServer(this)
  }

  /**
   * The JSON-lines file in dir that compare records are appended to.
   */
  def getMetadataFile(File dir) {
    new File(dir, 'metadata.json')
  }

  /**
   * Runs the tool name with args, logs its output and returns it. A non-zero exit fails the task
   * unless ignore is set; so does a run longer than timeout ms (when given), which is ended.
   */
  String run(String name, List args, Boolean ignore = false, Long timeout = 0) {
    def process = new ProcessBuilder([getCommand(name)] + args.collect { String.valueOf(it) })
        .redirectErrorStream(true).start()
    def output = new ByteArrayOutputStream()
    def reader = process.consumeProcessOutputStream(output)
    def finished = true
    if (timeout)
      finished = process.waitFor(timeout, TimeUnit.MILLISECONDS)
    else
      process.waitFor()
    if (!finished) process.destroyForcibly().waitFor()
    reader.join()
    log.info(output.toString())
    def failure = !finished ? "ran longer than ${timeout} ms" : process.exitValue() ? "exited with ${process.exitValue()}" : null
    if (failure && !ignore) throw new GradleException("${name} ${failure}: ${output}")
    output.toString()
  }

  def metadataCompare(patch, password, previous, current, previousPassword, Boolean ignore) {
    run('comparerpd', ['-C', current, '-P', password, '-G', previous, '-W', previousPassword, '-D', patch], ignore)
  }

  /**
   * Patches current, made from original, into output; decision is optional.
   */
  def metadataPatch(patch, password, original, output, decision, current, mode, Boolean ignore) {
    run('patchrpd', ['-C', current, '-p', password, '-G', original, '-Q', password, '-I', patch, '-O', output] +
        (decision ? ['-D', decision] : []) + ['-M', mode], ignore)
  }

  /**
   * Applies the XML patch to the online repository, which password opens.
   */
  def metadataPatch(patch, password, Boolean ignore) {
    run('biserverxmlcli', ['-U', username, '-P', this.password, '-R', password, '-I', patch], ignore)
  }

  def catalogCreatePatch(diff, patch, catalog, Boolean ignore) {
    run('runcat', ['-cmd', 'createPatch', '-inputFile', diff, '-outputFile', patch] +
        (catalog ? ['-production', catalog] : []), ignore)
  }

  def catalogApplyPatch(patch, outfile, Boolean ignore) {
    run('runcat', ['-cmd', 'applyPatch', '-inputFile', patch, '-outputFile', outfile], ignore)
  }

  /**
   * The runcat arguments that reach the catalog: online with a credentials file written in tempDir,
   * else offline on catalog.
   */
  def catalogAccess(access, File tempDir, catalog) {
    if (access != 'online') return ['-offline', catalog]
    def credentials = new File(tempDir, 'credentials.properties')
    credentials.text = "login=${username}\npwd=${password}\n"
    ['-online', url, '-credentials', credentials]
  }

  def deleteFolder(folder, access, File tempDir, catalog, Boolean ignore, Long timeout) {
    run('runcat', ['-cmd', 'delete', '-folder', folder] + catalogAccess(access, tempDir, catalog), ignore, timeout)
  }

  def catalogUnarchive(deployFolder, archive, access, permissions, overwrite, File tempDir, catalog, Boolean ignore, Long timeout) {
    run('runcat', ['-cmd', 'unarchive', '-folder', deployFolder, '-inputFile', archive, '-acl', permissions,
        '-overwrite', overwrite] + catalogAccess(access, tempDir, catalog), ignore, timeout)
  }
}
