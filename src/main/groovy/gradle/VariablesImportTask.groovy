/*
 * Builds a Lifecycle from the configured Server and has it call importRpdVars with the vars file
 * when the task runs.
 */
package gradle

import obi.Lifecycle
import obi.Server

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class VariablesImportTask extends DefaultTask {
    /**
     * This is a declared input, so Gradle requires the file to exist and reruns the task when its
     * contents change.
     */
    @InputFile
    File vars

    Server product

    private transient static final Logger log = LoggerFactory.getLogger("gradle.VariablesImportTask")


    @TaskAction
    def importVars() {
        new Lifecycle(product).importRpdVars(vars)
    }
}
