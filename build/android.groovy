// Android part of the Maven build: puts each AAR's classes.jar on the class path, links the
// resources with Debian's aapt2 into R (com.evvotec, the application id's package and every library package)
// and resources.ap_, and copies the compiled sources, less the pom's <android.excludes>, to target/src-main.
import java.util.zip.ZipFile
import groovy.xml.XmlSlurper

def target = new File(project.build.directory)
def base = project.basedir
def aapt2 = 'aapt2'
def framework = '/usr/share/android-framework-res/framework-res.apk'
def cache = new File(System.getProperty('user.home'), '.cache/evvotec-aapt2')
cache.mkdirs()

def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def text = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("failed: ${cmd.join(' ')}\n$text")
}

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs() } else { f.parentFile.mkdirs(); f.withOutputStream { it << z.getInputStream(e) } }
        }
    }
}

// 1. AARs: classes.jar on the class path; res dirs and packages for aapt2
def libZips = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir)
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) { jar.parentFile.mkdirs(); new java.util.jar.JarOutputStream(new FileOutputStream(jar)).close() }
    a.file = jar
    a.artifactHandler.addedToClasspath = true
    def support = a.groupId in ['com.android.support', 'android.arch.core', 'android.arch.lifecycle']
    def res = new File(dir, 'res')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (!support && manifest.exists()) {
        def pkg = new XmlSlurper().parse(manifest).@package.text()
        if (pkg) packages << pkg
        if (res.exists() && res.list().length > 0) {
            def zip = new File(cache, "${a.groupId}-${a.artifactId}-${a.version}.zip")
            if (!zip.exists()) run([aapt2, 'compile', '--dir', res, '-o', zip])
            libZips << zip
        }
    }
}

// The support appcompat's classes (AppCompatResources, which ahbottomnavigation calls) read their R: one is generated, not their res
packages << 'android.support.v7.appcompat'

// 2. The one-attribute stub of package android (android:attr/lStar, API 31) that androidx.core names
def lstar = new File(target, 'aapt/lstar')
new File(lstar, 'res/values').mkdirs()
new File(lstar, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
new File(lstar, 'res/values/attrs.xml').text = '''<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
'''
run([aapt2, 'compile', '--dir', new File(lstar, 'res'), '-o', new File(lstar, 'res.zip')])
run([aapt2, 'link', '--manifest', new File(lstar, 'AndroidManifest.xml'), '-o', new File(lstar, 'lstar.apk'), new File(lstar, 'res.zip')])

// 3. The app's resources, linked with the libraries' (R.java is compiled here, see 3b)
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir(); rDir.mkdirs()
def appZip = new File(target, 'aapt/app.zip')
appZip.delete()
run([aapt2, 'compile', '--dir', new File(base, 'src/main/res'), '-o', appZip])
def link = [aapt2, 'link', '-I', framework, '-I', new File(lstar, 'lstar.apk'),
            '--manifest', new File(base, 'src/main/AndroidManifest.xml'), '--auto-add-overlay', '--non-final-ids',
            '--min-sdk-version', '21', '--target-sdk-version', '34', '--java', rDir,
            '--output-text-symbols', new File(target, 'R.txt'), '-o', new File(target, 'resources.ap_')]
libZips.each { link += ['-R', it] }
if (new File(base, 'src/main/assets').isDirectory()) link += ['-A', new File(base, 'src/main/assets')]
// As an Android build does: installed under the application id, R in the manifest's package (and the id's)
def appId = project.properties['android.applicationId']
link += ['-R', appZip, '--extra-packages', (packages + [appId]).join(':'), '--rename-manifest-package', appId]
run(link)
// The manifest Robolectric reads (test_config.properties): the app's, under the application id
new File(target, 'AndroidManifest.xml').text = new File(base, 'src/main/AndroidManifest.xml').text.replaceFirst(/package="[^"]*"/, "package=\"$appId\"")

// 3b. The R classes, compiled once per set of symbols (they follow from R.txt and the packages, the application id's
//     among them) and kept in the cache
def key = java.security.MessageDigest.getInstance('SHA-256')
        .digest((new File(target, 'R.txt').text + (packages + [appId]).join(':')).bytes).encodeHex().toString()
def rClasses = new File(cache, "r-$key")
if (!rClasses.exists()) {
    def tmp = new File(cache, "r-$key-${UUID.randomUUID()}")
    tmp.deleteDir(); tmp.mkdirs()
    def sources = []
    rDir.eachFileRecurse(groovy.io.FileType.FILES) { if (it.name.endsWith('.java')) sources << it.path }
    def javac = javax.tools.ToolProvider.systemJavaCompiler
    if (javac.run(null, null, null, *(['-nowarn', '-encoding', 'UTF-8', '-d', tmp.path] + sources)) != 0) throw new RuntimeException('javac R failed')
    if (!tmp.renameTo(rClasses)) tmp.deleteDir()
}
def classes = new File(project.build.outputDirectory)
rClasses.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def out = new File(classes, rClasses.toPath().relativize(f.toPath()).toString())
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}
rDir.deleteDir(); rDir.mkdirs()

// 4. The sources that are built: src/main/java less the pom's exclusion list
def excludes = (project.properties['android.excludes'] ?: '').readLines()*.trim().findAll { it }
def src = new File(base, 'src/main/java')
def copy = new File(target, 'src-main')
copy.deleteDir()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString()
    if (!excludes.any { rel == it || rel.startsWith(it.endsWith('/') ? it : it + '/') }) {
        def out = new File(copy, rel)
        out.parentFile.mkdirs()
        out.bytes = f.bytes
    }
}
