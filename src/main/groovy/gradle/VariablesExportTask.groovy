/*
 * Builds a Lifecycle from the configured Server and has it call exportRpdVars with the vars file
 * when the task runs.
 */
package gradle

import obi.Lifecycle
import obi.Server

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class VariablesExportTask extends DefaultTask {
    /**
     * This is a declared output, so Gradle requires it to be set and tracks it for up-to-date
     * checks.
     */
    @OutputFile
    File vars

    Server product

    private transient static final Logger log = LoggerFactory.getLogger("gradle.VariablesExportTask")


    @TaskAction
    def exportVars() {
        new Lifecycle(product).exportRpdVars(vars)
    }
}
