#!/usr/bin/env python3
"""The Android steps that Maven lacks, run by the build in generate-sources.

1. The AARs that Maven copied to target/aars/{main,test}: their classes.jar and libs/*.jar go into
   target/classes or target/test-classes, where Maven's class paths already look.
2. Their res/ folders, copied and rewritten where Debian's aapt 1 cannot read the aapt2 forms.
3. One aapt run over src/main/res and the libraries' res: the resource package for Robolectric, R for
   the app, for each of its own R packages and, from each library's R.txt, for each library.
4. com/android/tools/test_config.properties, which tells Robolectric where that package is.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
from xml.dom import minidom

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
SOURCES = [os.path.join(ROOT, 'src/main/java'), os.path.join(ROOT, 'stubs')]
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
OUT = os.path.join(TARGET, 'android')
GEN = os.path.join(TARGET, 'generated-sources/r')
FRAMEWORK = os.path.join(TARGET, 'framework')


def run():
    aars = []
    for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(TARGET, 'aars', scope)
        for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            aars.append(unpack(os.path.join(folder, name), os.path.join(TARGET, classes)))
    libraries = [a for a in aars if os.path.isdir(os.path.join(a, 'res'))]
    macros = {}
    for lib in libraries:
        for values in os.listdir(os.path.join(lib, 'res')):
            if values.startswith('values'):
                for f in xml_files(os.path.join(lib, 'res', values)):
                    for name, body in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', read(f)):
                        macros[name] = body
    res_dirs = [os.path.join(ROOT, 'src/main/res')]
    for lib in libraries:
        res_dirs.append(rewrite(lib, macros))
    manifest = merge_manifest(aars)
    package = re.search(r'package="([^"]+)"', read(manifest)).group(1)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    own = sorted(own_r_packages() - {package})
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest, '-I', FRAMEWORK, '-J', GEN, '-F', os.path.join(OUT, 'resources.ap_'),
               '--output-text-symbols', OUT]
    if own:
        command += ['--extra-packages', ':'.join(own)]
    for res in res_dirs:
        if os.path.isdir(res):
            command += ['-S', res]
    subprocess.run(command, check=True)
    symbols = read_symbols(os.path.join(OUT, 'R.txt'))
    library_r(aars, symbols)
    config = os.path.join(TARGET, 'test-classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, os.path.join(OUT, 'resources.ap_'), package))


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def xml_files(folder):
    return [os.path.join(folder, n) for n in sorted(os.listdir(folder)) if n.endswith('.xml')]


def unpack(aar, classes):
    """Unzips an AAR once (until it changes) and puts its classes on the class path."""
    name = os.path.basename(aar)[:-4]
    folder = os.path.join(TARGET, 'aar', name)
    stamp = folder + '.stamp'
    mark = '%d %d %s' % (os.path.getsize(aar), os.path.getmtime(aar), classes)
    if os.path.exists(stamp) and read(stamp) == mark and os.path.isdir(classes):
        return folder
    shutil.rmtree(folder, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(folder)
    jars = [os.path.join(folder, 'classes.jar')]
    if os.path.isdir(os.path.join(folder, 'libs')):
        jars += [os.path.join(folder, 'libs', j) for j in os.listdir(os.path.join(folder, 'libs'))]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])
    write(stamp, mark)
    return folder


def rewrite(lib, macros):
    """A copy of the library's res/ in the forms that aapt 1 takes."""
    source = os.path.join(lib, 'res')
    copy = os.path.join(TARGET, 'aar-res', os.path.basename(lib))
    shutil.rmtree(copy, ignore_errors=True)
    for folder in sorted(os.listdir(source)):
        for name in sorted(os.listdir(os.path.join(source, folder))):
            path = os.path.join(source, folder, name)
            target = os.path.join(copy, folder, name)
            if not name.endswith('.xml'):
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copy(path, target)
                continue
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], read(path))
            if folder.startswith('values'):
                text = rewrite_values(text)
            elif folder.startswith('layout'):
                text = re.sub(r'"@id/', '"@+id/', text)
            if 'aapt:attr' in text:
                text = extract_inline(text, copy, folder, name[:-4])
            write(target, text)
    return copy


def rewrite_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(match):
        seen = set()

        def attr(m):
            tag = m.group(0)
            name = m.group(1)
            if name in seen:
                return ''
            seen.add(name)
            if name.startswith('android:'):
                tag = re.sub(r'\s+format="[^"]*"', '', tag)
            return tag
        return re.sub(r'\s*<attr\b[^>]*?name="([^"]+)"[^>]*?/>', attr, match.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


INLINE_FOLDERS = {'android:drawable': 'drawable', 'android:animation': 'animator',
                  'android:fillColor': 'color', 'android:strokeColor': 'color',
                  'android:interpolator': 'interpolator', 'android:valueFrom': 'drawable'}


def extract_inline(text, copy, folder, base):
    """Moves each inline <aapt:attr> into a resource file of its own and refers to it."""
    doc = minidom.parseString(text.encode('utf-8'))
    root = doc.documentElement
    spaces = {k: v for k, v in root.attributes.items() if k.startswith('xmlns:')}
    count = 0
    while True:
        inline = [e for e in doc.getElementsByTagName('aapt:attr') if not e.getElementsByTagName('aapt:attr')]
        if not inline:
            break
        for node in inline:
            attr = node.getAttribute('name')
            child = next(c for c in node.childNodes if c.nodeType == c.ELEMENT_NODE)
            for k, v in spaces.items():
                if k != 'xmlns:aapt':
                    child.setAttribute(k, v)
            kind = INLINE_FOLDERS.get(attr, 'drawable')
            qualifier = folder[len(folder.split('-')[0]):]
            name = '%s_aapt%d' % (base, count)
            count += 1
            write(os.path.join(copy, kind + qualifier, name + '.xml'),
                  '<?xml version="1.0" encoding="utf-8"?>\n' + child.toxml())
            node.parentNode.setAttribute(attr, '@%s/%s' % (kind, name))
            node.parentNode.removeChild(node)
    if not doc.getElementsByTagName('aapt:attr'):
        root.removeAttribute('xmlns:aapt') if root.hasAttribute('xmlns:aapt') else None
    return doc.toxml()


def merge_manifest(aars):
    """The app's manifest with the libraries' activities, which Robolectric reads from the package."""
    text = read(MANIFEST)
    package = re.search(r'package="([^"]+)"', text).group(1)
    activities = []
    for lib in aars:
        path = os.path.join(lib, 'AndroidManifest.xml')
        if os.path.exists(path):
            for activity in re.findall(r'<activity\b[^>]*/>|<activity\b.*?</activity>', read(path), re.S):
                activities.append(activity.replace('${applicationId}', package))
    text = text.replace('</application>', '\n'.join(activities) + '\n</application>', 1)
    path = os.path.join(OUT, 'AndroidManifest.xml')
    write(path, text)
    return path


def own_r_packages():
    """Each package whose R the sources import, or use unqualified in the package's own files."""
    packages = set()
    for source in SOURCES:
        for folder, _, names in os.walk(source):
            for name in names:
                if name.endswith(('.kt', '.java')):
                    text = read(os.path.join(folder, name))
                    packages.update(re.findall(r'^import ([\w.]+)\.R\b(?!\.)', text, re.M))
                    package = re.search(r'^package ([\w.]+)', text, re.M)
                    if package and re.search(r'(?<![\w.])R\.\w+\.\w+', text) \
                            and not re.search(r'^import [\w.]+\.R\s*$', text, re.M):
                        packages.add(package.group(1))
    return packages


def read_symbols(path):
    symbols = {}
    for line in read(path).splitlines():
        kind, type_, name, value = line.split(' ', 3)
        symbols[(type_, name)] = (kind, value)
    return symbols


def library_r(aars, symbols):
    """R of each library package, with the fields its R.txt names and the ids of the merged table."""
    packages = {}
    for lib in aars:
        r_txt = os.path.join(lib, 'R.txt')
        manifest = os.path.join(lib, 'AndroidManifest.xml')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) and os.path.exists(manifest):
            fields = packages.setdefault(re.search(r'package="([^"]+)"', read(manifest)).group(1), {})
            for line in read(r_txt).splitlines():
                kind, type_, name, _ = line.split(' ', 3)
                if (type_, name) in symbols:
                    fields.setdefault(type_, {})[name] = (kind, symbols[(type_, name)][1])
    for package, types in packages.items():
        path = os.path.join(GEN, package.replace('.', '/'), 'R.java')
        if os.path.exists(path):
            continue
        lines = ['package %s;' % package, 'public final class R {']
        for type_, fields in sorted(types.items()):
            lines.append('  public static final class %s {' % type_)
            for name, (kind, value) in sorted(fields.items()):
                value = value.replace('{', 'new int[]{') if kind == 'int[]' else value
                lines.append('    public static final %s %s = %s;' % (kind, name, value))
            lines.append('  }')
        lines.append('}')
        write(path, '\n'.join(lines) + '\n')

if __name__ == '__main__':
    sys.exit(run())
