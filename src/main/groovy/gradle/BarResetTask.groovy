/*
 * Gradle task with no declared inputs or outputs that builds a Domain from the project and the
 * configured Server and calls resetServiceInstance with the task's temporary directory.
 */
package gradle

import obi.Domain
import obi.Server
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 *  <p>
 *  This task resets the BIServer service instance of the respective domain
 *  </p>
 */
class BarResetTask extends DefaultTask
{
    Server product
    private static final transient Logger log = LoggerFactory.getLogger("gradle.BarResetTask")
    def getDomain() { new Domain(project, product) }

    @TaskAction
    def barResetTask()
    {
        def domain = getDomain()
        domain.resetServiceInstance(temporaryDir)
    }
}
