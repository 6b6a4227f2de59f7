/*
 * Runs comparerpd to produce whichever patch, unpatch and compare files are configured. It then
 * turns each line of the compare file into a JSON metadata record and appends it to the analytics
 * metadata file. The two byte buffers are shared by every step. After each run they are logged and
 * reset, so each log message holds only that run's output. The task action runs patch, then
 * unpatch, then compare.
 */
package gradle

import analytics.Stream
import analytics.records.obi.Metadata
import common.BuildServer
import groovy.util.logging.Slf4j
import obi.Server
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction

/**
 * A task to compare two RPD files with comparerpd.
 */
@Slf4j
class MetadataCompareTask extends DefaultTask {
  /**
   * Optional. Defaults to false.
   *
   * Set this flag to ignore the exit value from comparerpd.
   */
  @Input
  Boolean ignore = false

  /**
   * Required.
   *
   * The current file that represents the metadata.
   *
   * This should be an RPD file.
   */
  @InputFile
  File current

  /**
   * Required.
   *
   * The previous file that represents the last known metadata.
   *
   * This should be an RPD file.
   */
  @InputFile
  File previous

  /**
   * Required.
   *
   * The password for the current file.
   */
  @Input
  String password

  /**
   * Required.
   *
   * The context recorded as the build group of each compare record.
   */
  @Input
  String context

  /**
   * Optional. Defaults to {@link MetadataCompareTask#password} if not set.
   *
   * The password for the previous file.
   *
   * This should only be set if the passwords are different. If the passwords are the same then it
   * is not necessary to set this property.
   */
  @Input
  @Optional
  String previousPassword
  /**
   * Falls back to password when previousPassword is null or empty, because of Groovy truthiness.
   */
  Object getPreviousPassword() {
    previousPassword ?: password
  }

  /**
   * Optional.
   *
   * The patch file created from the previous and current files.
   */
  @OutputFile @Optional
  File patch
  /**
   * Optional.
   *
   * The unpatch file created from the current and previous files.
   */
  @OutputFile @Optional
  File unpatch
  /**
   * Optional.
   *
   * The comma-separated compare file written by comparerpd. Each of its lines is
   * also appended as a metadata record to the analytics metadata file.
   */
  @OutputFile @Optional
  File compare

  /**
   * Used to execute comparerpd.
   */
  Server product
  /**
   * These buffers collect stdout and stderr from each comparerpd run and are reset after logging,
   * so output from one step does not leak into the next step's log.
   */
  def output = new ByteArrayOutputStream()
  def error = new ByteArrayOutputStream()

  /**
   * Patch creation goes through product.metadataCompare with the patch target, both files and both
   * passwords. The buffers are logged and reset even when no patch file is set.
   */
  def createPatch() {
    if (patch) {
      product.metadataCompare(
          patch,
          password, previous, current, getPreviousPassword(),
          ignore)
    }
    log.info(output.toString())
    output.reset()
    log.info(error.toString())
    error.reset()
  }

  def createUnpatch() {
    if (unpatch) {
      // Unpatch runs in the reverse direction of compare: previous is given with -C and its
      // password, current with -G and its password, and -D names the unpatch file.
      project.exec {
        executable product.getCommand('comparerpd')
        args '-C', previous.canonicalPath, '-P', getPreviousPassword(), '-G', current.canonicalPath,
            '-W', password, '-D', unpatch.canonicalPath
        standardOutput output
        errorOutput error
        // When ignore is true, a nonzero exit from comparerpd does not fail the build.
        ignoreExitValue ignore
      }
      log.info(output.toString())
      output.reset()
      log.info(error.toString())
      error.reset()
    }
  }

  def createCompare() {
    if (compare) {
      // Current is given with -C and previous with -G, so the CSV written with -O describes
      // current relative to previous.
      project.exec {
        executable product.getCommand('comparerpd')
        args '-C', current.canonicalPath, '-P', password, '-G', previous.canonicalPath,
            '-W', getPreviousPassword(), '-O', compare.canonicalPath
        standardOutput output
        errorOutput error
        ignoreExitValue ignore
      }
      log.info(output.toString())
      output.reset()
      log.info(error.toString())
      error.reset()

      // The metadata file path comes from the obi and checkmate extensions, and mkdirs makes sure
      // its directory exists before the first append.
      def metadataFile = project.extensions.obi.getMetadataFile(project.extensions.checkmate.getAnalyticsDir(project.buildDir))
      metadataFile.parentFile.mkdirs()
      // count is the 1-based line number. Lines the regex cannot match are skipped. For example,
      // the line "A"..B,Changed,Table,Physical has quotes stripped and '..' collapsed, giving
      // object A.B, changetype Changed, objecttype Table, category Physical and misc ''.
      compare.eachLine { String line, Integer count ->
        line.find('([^\\,]+)(\\,)([^\\,]+)(\\,)([^\\,]+)(\\,)([^\\,]+)(\\,)?([^\\,]+)?') {
          all, object, com1, chgType, com2, obType, com3, cat, com4, misc ->
            metadataFile.append(new Stream(project.extensions.checkmate.ignoreStreamErrors).objectToJson(new Metadata(
                buildid: project.extensions.checkmate.buildId,
                organization: project.extensions.checkmate.organization,
                hostname: project.extensions.checkmate.hostname,
                commithash: BuildServer.commitHash,
                scmbranch: BuildServer.getBranch(),
                repositoryurl: BuildServer.getRepositoryUrl(),
                commitemail: BuildServer.getCommitEmail(),
                projectdir: project.name,
                middlewarehome: product.middlewareHome,
                compatibility: product.compatibility,
                domainhome: product.domainHome,
                serviceinstance: product.serviceInstance,
                buildgroup: context,
                objectname: object.replaceAll('("+)', '').replaceAll('(\\.\\.)', '.'),
                changetype: chgType,
                objecttype: obType,
                objectcategory: cat,
                objectmisc: misc ? misc : '',
                comparedate: new Date(compare.lastModified()).format('yyyy-MM-dd HH:mm:ss'),
                linenumber: count)
            ) + '\n')
        }
      }
    }
  }

  /**
   * Creates the patch, unpatch and compare outputs that are configured.
   * @return the result of creating the compare output
   */
  @TaskAction
  def compare() {
    // Compare runs last, so its result is what this action returns.
    createPatch()
    createUnpatch()
    createCompare()
  }
}
