#!/usr/bin/env python3
"""Unpacks the AARs and links the app's and the libraries' resources with Debian's aapt (aapt 1 of Android 10).

Each AAR's classes.jar (and libs/*.jar) goes into CLASSES_DIR; its res/ and manifest into
AAR_DIR/<name>/.

aapt 1 rejects some of what current libraries ship, so their res/ folders are first copied
with a small rewrite: <id> in <resources> becomes <item type="id">, macros are expanded,
@id/ in files becomes @+id/, a repeated <attr> in one styleable is dropped, a framework attr loses
its format, a percent dimen becomes 0dp, and folders for
API levels past 29 and the lStar attribute are left out.

The libraries' components (providers, services, receivers, activities, meta-data) and
permissions are merged into a copy of the app's manifest, as Gradle's manifest merger would, for
the Android and Firebase libraries (ad SDKs are left out: they start behind consent, from the
app's code). aapt and Robolectric read that merged manifest.

Then one aapt run makes R.java for the app's package, for every package that the code imports
R from and for every library package, all with the same ids, and the resource apk that
Robolectric loads, named in com/android/tools/test_config.properties.

usage: aapt_res.py AAR_DIR APP_MAIN TARGET_DIR R_SRC_DIR CLASSES_DIR  (AAR_DIR holds the .aar files)
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Packages the app's code imports R from, beside the manifest's own.
APP_R_PACKAGES = ['com.garlano.itunerlib', 'com.tordato.radios.at', 'resources', 'common',
                  'navigation', 'res', 'app', 'com.garlano.coreprovider.ads', 'com.zalrobex.sdk.core',
                  'com.calsavex.ads']
MAX_API = 29

aar_dir, app_main, target, r_dir, classes_dir = sys.argv[1:6]


def api_of(folder):
    m = re.search(r'-v(\d+)(?:-|$)', folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text, macros):
    text = re.sub(r'<id\s+name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<id\s+name=("[^"]*")\s*>\s*</id>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<macro\s+name="[^"]*"\s*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<item name="android:lStar"[^>]*>[^<]*</item>', '', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'<item name="lStar"[^>]*>[^<]*</item>', '', text)
    text = re.sub(r'<item name="[^"]*"[^>]*>\s*@android:color/system_[^<]*</item>', '', text)
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">[0-9.]+%</dimen>', r'<dimen name="\1">0dp</dimen>', text)
    text = dedupe_styleable_attrs(text)
    return text


def dedupe_styleable_attrs(text):
    def fix(m):
        seen = set()
        def one(a):
            name = a.group(1)
            if name in seen:
                return ''
            seen.add(name)
            return a.group(0)
        body = re.sub(r'<attr\s+name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, m.group(2), flags=re.S)
        return m.group(1) + body + m.group(3)
    return re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', fix, text, flags=re.S)


def rewrite_file(text, macros):
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    text = re.sub(r'"@id/', '"@+id/', text)
    text = re.sub(r'\s(?:android|app):lStar="[^"]*"', '', text)
    return text


def copy_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        if api_of(folder) > MAX_API:
            continue
        sdir = os.path.join(src, folder)
        if not os.path.isdir(sdir):
            continue
        ddir = os.path.join(dst, folder)
        os.makedirs(ddir, exist_ok=True)
        for name in os.listdir(sdir):
            sp, dp = os.path.join(sdir, name), os.path.join(ddir, name)
            if not name.endswith('.xml'):
                shutil.copyfile(sp, dp)
                continue
            with open(sp, encoding='utf-8') as f:
                text = f.read()
            if '@android:color/system_' in text and not folder.startswith('values'):
                continue
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            else:
                text = rewrite_file(text, macros)
            with open(dp, 'w', encoding='utf-8') as f:
                f.write(text)


def collect_macros(res):
    macros = {}
    for folder in os.listdir(res):
        if not folder.startswith('values'):
            continue
        for name in os.listdir(os.path.join(res, folder)):
            with open(os.path.join(res, folder, name), encoding='utf-8') as f:
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', f.read(), re.S):
                    macros[m.group(1)] = m.group(2).strip()
    return macros


ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
MERGED_PREFIXES = ('androidx.', 'com.google.', 'com.android.billingclient', 'com.squareup.picasso')
COMPONENTS = ('activity', 'service', 'receiver', 'provider', 'meta-data')


def merge_manifests(app_manifest, lib_manifests, out, app_pkg):
    ET.register_namespace('android', ANDROID)
    ET.register_namespace('tools', TOOLS)
    name = '{%s}name' % ANDROID
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    app = root.find('application')
    key = lambda e: (e.tag, e.get(name))
    existing = {key(e): e for e in app}
    perms = {e.get(name) for e in root.findall('uses-permission')}
    for lib_pkg, path in lib_manifests:
        with open(path, encoding='utf-8') as f:
            lib_root = ET.fromstring(f.read().replace('${applicationId}', app_pkg))
        for perm in lib_root.findall('uses-permission'):
            if perm.get(name) not in perms:
                perms.add(perm.get(name))
                root.insert(list(root).index(app), perm)
        lib_app = lib_root.find('application')
        if lib_app is None:
            continue
        for e in lib_app:
            if e.tag not in COMPONENTS or e.get('{%s}node' % TOOLS) == 'remove':
                continue
            if e.get(name, '').startswith('.'):
                e.set(name, lib_pkg + e.get(name))
            if key(e) in existing:
                have = {key(c) for c in existing[key(e)]}
                existing[key(e)].extend(c for c in e if key(c) not in have)
            else:
                app.append(e)
                existing[key(e)] = e
    for e in root.iter():
        for attr in [a for a in e.attrib if a.startswith('{%s}' % TOOLS)]:
            del e.attrib[attr]
    tree.write(out, xml_declaration=True, encoding='utf-8')


def manifest_package(path):
    with open(path, encoding='utf-8') as f:
        m = re.search(r'package="([^"]+)"', f.read())
    return m.group(1) if m else None


def unpack(aar, dest, classes_dir):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name.startswith('res/') or name == 'AndroidManifest.xml':
                z.extract(name, dest)
            elif name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as jar, zipfile.ZipFile(jar) as inner:
                    for entry in inner.infolist():
                        if entry.is_dir() or re.match(r'META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$', entry.filename):
                            continue
                        if not os.path.exists(os.path.join(classes_dir, entry.filename)):
                            inner.extract(entry, classes_dir)


def main():
    for name in sorted(os.listdir(aar_dir)):
        if name.endswith('.aar'):
            dest = os.path.join(aar_dir, name[:-4])
            if not os.path.isdir(dest):
                unpack(os.path.join(aar_dir, name), dest, classes_dir)
    lib_res_root = os.path.join(target, 'libres')
    packages, res_dirs, lib_manifests = [], [], []
    libs = sorted(d for d in os.listdir(aar_dir) if os.path.isdir(os.path.join(aar_dir, d)))
    macros = {}
    for lib in libs:
        res = os.path.join(aar_dir, lib, 'res')
        if os.path.isdir(res):
            macros.update(collect_macros(res))
    for lib in libs:
        manifest = os.path.join(aar_dir, lib, 'AndroidManifest.xml')
        pkg = manifest_package(manifest) if os.path.exists(manifest) else None
        if pkg and pkg.startswith(MERGED_PREFIXES):
            lib_manifests.append((pkg, manifest))
        res = os.path.join(aar_dir, lib, 'res')
        if not pkg or not os.path.isdir(res) or not os.listdir(res):
            continue
        dst = os.path.join(lib_res_root, lib)
        if not os.path.isdir(dst):
            copy_res(res, dst, macros)
        res_dirs.append(dst)
        packages.append(pkg)
    app_pkg = manifest_package(os.path.join(app_main, 'AndroidManifest.xml'))
    app_manifest = os.path.join(target, 'AndroidManifest.xml')
    merge_manifests(os.path.join(app_main, 'AndroidManifest.xml'), lib_manifests, app_manifest, app_pkg)
    extra = [p for p in APP_R_PACKAGES + packages if p != app_pkg]
    extra = list(dict.fromkeys(extra))
    fresh = os.path.join(target, 'r-fresh')
    shutil.rmtree(fresh, ignore_errors=True)
    os.makedirs(fresh)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', app_manifest, '-I', FRAMEWORK, '-J', fresh, '-F', apk,
           '--extra-packages', ':'.join(extra), '-S', os.path.join(app_main, 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(app_main, 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    if subprocess.run(cmd).returncode != 0:
        sys.exit('aapt failed')
    # Only changed R.java files are replaced, so that javac skips an unchanged R.
    for root, _, names in os.walk(fresh):
        for name in names:
            src = os.path.join(root, name)
            dst = os.path.join(r_dir, os.path.relpath(src, fresh))
            with open(src, 'rb') as f:
                data = f.read()
            if os.path.exists(dst):
                with open(dst, 'rb') as f:
                    if f.read() == data:
                        continue
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            with open(dst, 'wb') as f:
                f.write(data)
    config_dir = os.path.join(classes_dir, 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.abspath(apk))
        f.write('android_merged_manifest=%s\n' % os.path.abspath(app_manifest))
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % os.path.abspath(assets))
        f.write('android_custom_package=%s\n' % app_pkg)


main()
