/*
 * Gradle task that applies a metadata patch through the configured Server. With an original file
 * set, it exports the current repository to a temporary download file, patches with it into the
 * target and decision files, then imports the target back; otherwise it calls only the short
 * metadataPatch form. A true restart flag then reloads metadata.
 */
package gradle

import obi.Lifecycle
import obi.Server
import obi.soap.Service

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MetadataPatchTask extends DefaultTask {
	
	/** Task Params*/
	Server product
	
	@InputFile
	File patch
	
	@Input
	String password
	
	@Input
	Boolean ignore=false
	
	@Input
	@Optional
	Boolean restart

	@InputFile
	@Optional
	File original
	
	@Input
	@Optional
	String mode='upgrade'
	
	@OutputFile
	@Optional
	File target
	
	@OutputFile
	@Optional
	File decision
	
	@OutputFile
	File download=new File(temporaryDir,'download.rpd')
	
	/** class log*/
	private static transient final Logger log = LoggerFactory.getLogger('gradle.MetadataPatchTask')
  
	def getLifecycle()
	{
		new Lifecycle(product)
	}
	
	def metadataReload(){
		// 12c servers reload through the SOAP Service; others restart the obis component on the
		// admin server.
		if(product.is12c())
			new Service(product).reloadMetadata()
		else
			product.getAdminServer().controlComponent('obis','restart')
	}
	
	@TaskAction
	def applyPatch(){
		if(original)
			getLifecycle().exportRpd(download, password)
		if(original)
			product.metadataPatch(patch, password, original, target, decision, download, mode, ignore)
		else
			product.metadataPatch(patch, password, ignore)
		if(original)
			getLifecycle().importRpd(target, password)
		restart? metadataReload():null
		
	}
}
