# Stand-in for the WebLogic scripting tool's BI service-instance commands (not the real tool).
# A service instance is the folder bidata/service_instances/NAME of the domain, with its
# repository.rpd and catalog/; a BAR is a zip of those two and a manifest. Work folders, runtime,
# credentials and jazn (security) are not modelled here. The script given runs after these.
import os, shutil, sys, zipfile

def _home(domainHome, serviceInstance):
    return os.path.join(domainHome, 'bidata', 'service_instances', serviceInstance)

def exportServiceInstance(domainHome, serviceInstance, workDir, exportDir, appName, appDesc, appVersion, runtime, credentials):
    home = _home(domainHome, serviceInstance)
    with zipfile.ZipFile(os.path.join(exportDir, (appName or serviceInstance) + '.bar'), 'w') as bar:
        bar.writestr('manifest', 'name=%s\ndescription=%s\nversion=%s\n' % (appName, appDesc, appVersion))
        for folder, folders, files in os.walk(home):
            for name in files:
                bar.write(os.path.join(folder, name), os.path.relpath(os.path.join(folder, name), home))

def importServiceInstance(domainHome, serviceInstance, barLocation, rpd, webcat, jazn, runtime, credentials):
    home = _home(domainHome, serviceInstance)
    with zipfile.ZipFile(barLocation) as bar:
        if webcat:
            shutil.rmtree(os.path.join(home, 'catalog'))
            os.makedirs(os.path.join(home, 'catalog'))
        for name in bar.namelist():
            if (rpd and name == 'repository.rpd') or (webcat and name.startswith('catalog/')):
                bar.extract(name, home)

def resetServiceInstance(domainHome, serviceInstance, workDir):
    home = _home(domainHome, serviceInstance)
    shutil.rmtree(os.path.join(home, 'catalog'))
    os.makedirs(os.path.join(home, 'catalog'))
    repository = os.path.join(home, 'repository.rpd')
    with open(repository) as rpd:
        header = rpd.readline()
    with open(repository, 'w') as rpd:
        rpd.write(header)

exec(open(sys.argv[1]).read())
