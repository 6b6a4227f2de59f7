/*
 * Gradle task that, when run, builds a Lifecycle around the configured Server and exports its
 * repository into the declared output file using the given password.
 */
package gradle

import obi.Lifecycle
import obi.Server

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MetadataDownloadTask extends DefaultTask{
    
	/** Task Params*/
	@OutputFile
	File repository
	
	@Input
	String password
	
	@Input
	Boolean ignore=false
	
	Server product
	
	private static transient final Logger log = LoggerFactory.getLogger('gradle.MetadataDownloadTask')
  
	@TaskAction
	def download(){
		new Lifecycle(this.product).exportRpd(repository, password)
	}
	
}
