/*
 * Gradle task that passes its declared files, password, mode and ignore flag to the configured
 * Server's metadataPatch in one call when run, with Gradle's input and output annotations deciding
 * when it is up to date.
 */
package gradle

import obi.Server

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MetadataMergeTask extends DefaultTask{
	
	/** Task Params*/
	Server product
	
	@Input
	Boolean ignore=false
	
	@Input
	String password
   
	@InputFile
	File bin
	
	@Input
	@Optional
	String mode='upgrade'
	
	@InputFile
	File patch
	
	@InputFile
	File original
	
	@OutputFile
	@Optional
	File decision
	
	/** class log*/
	private static transient final Logger log = LoggerFactory.getLogger('gradle.MetadataMergeTask')
  
	@TaskAction
	def metadataMergeTask(){
		product.metadataPatch(patch, password, original, bin, decision, bin, mode, ignore)
	}
	
}
