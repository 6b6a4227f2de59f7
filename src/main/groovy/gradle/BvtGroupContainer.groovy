/*
 * Holds the settings of one named BVT group and derives from them its task names, its file paths
 * and an XML test configuration. Task names prefix the group name to a base name such as
 * baselineBvt, and the comparison name joins the baseline and revision task names. The
 * configuration embeds the server URL, the credentials, the library folder and the catalog, report
 * and query enable flags, and is written into bvtDir. bvtDir must therefore be set before
 * createConfigFile or the bvt path helpers run. The result and plugin paths all build on
 * getResultsPath.
 */
package gradle

import groovy.util.logging.Slf4j
import groovy.xml.XmlUtil

/**
 * @Slf4j: property/method injection to attach a logging service.
 */
@Slf4j
class BvtGroupContainer {
    final String name
    File bvtDir
    String libraryFolder = "/shared"
    String testUser
    String testPassword
    String analyticsUrl
    String xmlName = "xml-reports"
    String htmlName = "html-reports"
    String classesName = "classes"
    String binResultsName = "bin-results"
    String baselineName = "baseline"
    String revisionName = "revision"
    String comparisonName = "compare"
    /**
     * Used as the prefix of each plugin's result folder, with .catalog, .logicalquery or .report
     * appended.
     */
    String pluginPathName = "com.oracle.biee.bvt.plugin"
    Boolean catalogEnabled = true
    Boolean reportEnabled = true
    Boolean queryEnabled = true
    /**
     * The marker "default" means no heap size is set, and the getters below turn it into null.
     */
    String minHeapSize = "default"
    String maxHeapSize = "default"
    Integer maxParallelForks = 1
    Integer forkEvery = 0
    /**
     * Evaluated once when the instance is built, so it keeps the logger level from that moment.
     */
    Boolean isDebugEnabled = log.isDebugEnabled()

    BvtGroupContainer(String name) {
        this.name = name
    }

    def setTestPassword(String password = null) {
        // an empty or missing password leaves the current one in place
        if(password) {
            testPassword = password
        }
    }

    def getBaselineTask() {
        // Inside the class, baselineName reads the field directly. For group "sales" this gives
        // "salesBaselineBvt".
        getTaskName(baselineName +  "Bvt")
    }

    def getRevisionTask() {
        getTaskName(revisionName + "Bvt")
    }

    def getComparisonTask() {
        // Inside the class, comparisonName reads the field "compare", not getComparisonName. This
        // yields "salesCompareBvt" for group "sales".
        getTaskName(comparisonName + "Bvt")
    }

    def getComparisonName() {
        // Outside the class, this getter replaces the one for the comparisonName field. Reading
        // that property from another class therefore gives, for example,
        // "salesBaselineBvt_salesRevisionBvt".
        getBaselineTask() + "_" + getRevisionTask()
    }

    def getBaselineExecuteTask() {
        getBaselineTask() + "Execute"
    }

    def getRevisionExecuteTask() {
        getRevisionTask() + "Execute"
    }

    def getComparisonExecuteTask() {
        getComparisonTask() + "Execute"
    }

    def getBvtGroup() {
        return name
    }

    def getTaskName(String baseTaskName) {
        // capitalize upper-cases only the first character, so "baselineBvt" becomes "BaselineBvt"
        // and is appended to the group name as it stands.
        String taskName = "${name}${baseTaskName.capitalize()}"
        if(log.isDebugEnabled()) {
            log.debug("BVT Group name: ${name}, task name: ${taskName}")
        }
        taskName
    }

    /**
     * The parameter name hides the field, so the log shows the argument. The groupName argument is
     * returned unchanged.
     */
    def getGroupName(String name, String groupName) {
        if(log.isDebugEnabled()) {
            log.debug("BVT Group name: ${name}, group name: ${groupName}")
        }
        groupName
    }

    def getMaxHeapSize() {
        // A null result lets callers treat the heap size as unset.
        maxHeapSize == "default" ? null : maxHeapSize
    }

    def getMinHeapSize() {
        minHeapSize == "default" ? null : minHeapSize
    }

    /**
     * Both deployments share the same URL and credentials and differ only in name and description.
     * The ui and dashboard plugins are fixed as disabled, and the other three follow the boolean
     * fields.
     */
    def getConfig(String username, String password) {
        """<?xml version="1.0" encoding="UTF-8"?>
<TestConfiguration>
    <Deployment name="${getBaselineTask()}" description="Baseline Test Execution">
        <Server>
            <AnalyticsURL>${analyticsUrl}</AnalyticsURL>
            <UserName>${XmlUtil.escapeXml(username)}</UserName>
            <Password>${XmlUtil.escapeXml(password)}</Password>
            <IgnoreSSLCertErrors>false</IgnoreSSLCertErrors>
        </Server>
    </Deployment>
    <Deployment name="${getRevisionTask()}" description="Revision Test Execution">
        <Server>
            <AnalyticsURL>${analyticsUrl}</AnalyticsURL>
            <UserName>${XmlUtil.escapeXml(username)}</UserName>
            <Password>${XmlUtil.escapeXml(password)}</Password>
            <IgnoreSSLCertErrors>false</IgnoreSSLCertErrors>
        </Server>
    </Deployment>
    <Tests>
        <TestPlugin name="com.oracle.biee.bvt.plugin.catalog" enabled="${catalogEnabled}">
            <Test name="GetCatalogTest" enabled="true">
                <Parameter name="CatalogRoot" value="${libraryFolder}"/>
            </Test>
        </TestPlugin>
        <TestPlugin name="com.oracle.biee.bvt.plugin.ui" enabled="false">
            <Parameter name="CatalogRoot" value="${libraryFolder}"/>
            <Parameter name="ThreadQueueSize" value="1" />
            <Parameter name="ThreadTimeout" value="60000" />
            <Parameter name="BrowserType" value=""/>
            <Test name="FindNotRenderedComponents" enabled="false">
                <Parameter name="ScoreThreshold" value="0.95"/>
                <Parameter name="DisabledPluginImageTemplate" value=""/>
            </Test>
            <Test name="FindReportSnapshotDifferences" enabled="true">
                <Parameter name="ScoreThreshold" value="0.95"/>
            </Test>
            <Test name="FindDashboardSnapshotDifferences" enabled="true">
                <Parameter name="PromptInputFile" value="DashboardPrompts.txt" />
                <Parameter name="ScoreThreshold" value="0.95"/>
            </Test>
        </TestPlugin>
        <TestPlugin name="com.oracle.biee.bvt.plugin.report" enabled="${reportEnabled}">
            <Parameter name="ReadTimeout" value="15000" />
            <Test name="ExportReportsToCSV" enabled="true">
                <Parameter name="CatalogRoot" value="${libraryFolder}"/>
                <Parameter name="DiffTolerance" value="0"/>
            </Test>
        </TestPlugin>
        <TestPlugin name="com.oracle.biee.bvt.plugin.logicalquery" enabled="${queryEnabled}">
            <Test name="GetLogicalQueries" enabled="true">
                <Parameter name="CatalogRoot" value="${libraryFolder}"/>
            </Test>
        </TestPlugin>
        <TestPlugin name="com.oracle.biee.bvt.plugin.dashboard" enabled="false">
            <Test name="ExportDashboardsToXML" enabled="true">
                <Parameter name="CatalogRoot" value="${libraryFolder}"/>
                <Parameter name="PromptInputFile" value="DashboardPrompts.txt"/>
                <Parameter name="ExportAllDashboards" value="true"/>
                <Parameter name="DiffTolerance" value="0"/>
            </Test>
        </TestPlugin>
    </Tests>
    <Results>
        <LogPath timestampFolders="false">Results</LogPath>
    </Results>
</TestConfiguration>""".stripIndent()
    }

    def getConfigFile() {
        // For group "sales" this is bvtDir/sales-config.xml. If bvtDir is null, File resolves the
        // name against the working directory.
        new File(bvtDir, name + "-config.xml")
    }

    def createConfigFile(String username, String password) {
        // configFile resolves to getConfigFile(), and write replaces any existing content of that
        // file.
        configFile.write(getConfig(username, password))
    }

    def getBvtDir(String path) {
        new File(bvtDir, path)
    }

    def getBvtPath(String path) {
        getBvtDir(path).getPath()
    }

    /**
     * The path is relative, so getGroupDir resolves it against the process working directory
     * rather than bvtDir.
     */
    def getGroupPath(String path) {
        "bvt-groups/${name}/${path}"
    }

    def getGroupDir(String path) {
        new File(getGroupPath(path))
    }

    /**
     * Overrides the property getter, so reading xmlName from outside gives
     * "bvt-groups/<name>/xml-reports", while code inside the class sees the bare field.
     */
    def getXmlName() {
        getGroupPath(xmlName)
    }

    def getHtmlName() {
        getGroupPath(htmlName)
    }

    def getClassesName() {
        getGroupPath(classesName)
    }

    def getBinResultsName() {
        getGroupPath(binResultsName)
    }

    /**
     * Only "baseline", "revision" and "comparison" are recognised. Any other value, including
     * null, leaves the path null, and that null is logged and returned.
     */
    def getResultsPath(String testType) {
        def resultsPath = null
        if(testType == "baseline") {
            resultsPath = getBvtPath("Results/${getBaselineTask()}")
        } else if(testType == "revision") {
            resultsPath = getBvtPath("Results/${getRevisionTask()}")
        } else if(testType == "comparison") {
            resultsPath = getBvtPath("Comparisons/${getComparisonName()}")
        }
        if(log.isDebugEnabled()) {
            log.debug("${testType} results path: ${resultsPath}")
        }
        resultsPath
    }

    def getCatalogPluginPath(String testType) {
        def pluginPath = null
        // If getResultsPath returns null, the GString renders it as the text "null". An unknown
        // type therefore yields "null/com.oracle.biee.bvt.plugin.catalog".
        pluginPath = "${getResultsPath(testType)}/${pluginPathName}.catalog"
        if(log.isDebugEnabled()) {
            log.debug("${testType} catalog plugin path: ${pluginPath}")
        }
        pluginPath
    }

    def getQueryPluginPath(String testType) {
        def pluginPath = null
        // Same pattern as the catalog path, with the .logicalquery suffix. For "baseline" and
        // group "sales" the result is
        // bvtDir/Results/salesBaselineBvt/com.oracle.biee.bvt.plugin.logicalquery.
        pluginPath = "${getResultsPath(testType)}/${pluginPathName}.logicalquery"
        if(log.isDebugEnabled()) {
            log.debug("${testType} logical query plugin path: ${pluginPath}")
        }

        pluginPath
    }

    def getReportPluginPath(String testType) {
        def pluginPath = null
        // Same pattern again with the .report suffix, and an unknown test type gives the same
        // "null/" prefix.
        pluginPath = "${getResultsPath(testType)}/${pluginPathName}.report"
        if(log.isDebugEnabled()) {
            log.debug("${testType} report plugin path: ${pluginPath}")
        }
        pluginPath
    }
}
