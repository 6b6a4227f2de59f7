/*
 * Gradle task that builds a Domain from the project and the configured Server. Its action runs
 * exportServiceInstance with the task's temporary directory and the string and flag inputs, then
 * passes the declared bar output file to copyBarExport.
 */
package gradle

import java.io.File
import obi.Domain
import obi.Server
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 *  <p>
 *  This task exports biserver update/patch file (.bar) from the respective server
 *  </p>
 */
class BarExportTask extends DefaultTask
{

    Server product
    @Input String credentials = "None"
    @Input String appName = "None"
    @Input String appDesc = "None"
    @Input String appVersion = "None"
    @Input Boolean runtime = false
    @OutputFile File bar

    private static final transient Logger log = LoggerFactory.getLogger("gradle.BarExportTask")

    // A new Domain is built on every call, so no Domain state is kept between calls.
    def getDomain() { new Domain(project, product) }

    @TaskAction
    def barExportTask()
    {
        def domain = getDomain()
        domain.exportServiceInstance(temporaryDir, credentials, runtime, appName, appDesc, appVersion)
        domain.copyBarExport(bar)
    }

}
