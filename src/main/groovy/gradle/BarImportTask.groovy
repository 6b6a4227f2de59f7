/*
 * Gradle task that passes the input artifact to a Domain through copyBarImport. It then runs
 * importServiceInstance with the temporary directory, credentials and the runtime, rpd, webcat and
 * jazn flags, and the copy step comes first.
 */
package gradle

import java.io.File
import obi.Domain
import obi.Server
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 *  <p>
 *  This task imports BIServer update file (.bar) to the respective domain
 *  </p>
 */
class BarImportTask extends DefaultTask
{

    Server product
    @Input Boolean rpd = true
    @Input Boolean webcat = true
    @Input Boolean jazn = true
    @Input Boolean runtime = false
    @Input String credentials = "None"

    @InputFile File artifact

    private static final transient Logger log = LoggerFactory.getLogger("gradle.BarImportTask")

    def getDomain() { new Domain(project, product) }

    // The declared output is the file that getImportFile returns for artifact, so artifact must be
    // set before Gradle reads the task's outputs.
    @OutputFile
    def getBarImport() { getDomain().getImportFile(artifact) }

    @TaskAction
    def barImportTask()
    {
        def domain = getDomain()
        domain.copyBarImport(artifact)
        domain.importServiceInstance(temporaryDir, credentials, runtime, rpd, webcat, jazn )
    }

}
