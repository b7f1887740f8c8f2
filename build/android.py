#!/usr/bin/env python3
"""Android steps that plain Maven lacks, run in generate-sources (see README):
unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes on
the class path (target/classes, test-only ones in target/test-classes), adjusts library
resources for Debian's aapt v1, merges the manifests, links all resources into
target/resources.ap_ with aapt, writes R.java for the app and for each library package, and
tells Robolectric where the resources are (com/android/tools/test_config.properties)."""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'zalrorio.scan.pdf.scanner.free'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
ET.register_namespace('android', ANDROID_NS)
ET.register_namespace('tools', 'http://schemas.android.com/tools')

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
aar_dir = os.path.join(target, 'aar')
libres_dir = os.path.join(target, 'libres')
gen_dir = os.path.join(target, 'generated-sources', 'r')


def aars(scope):
    folder = os.path.join(target, 'aars', scope)
    return sorted(f for f in os.listdir(folder) if f.endswith('.aar')) if os.path.isdir(folder) else []


def unpack(name, scope):
    """Unpacks one AAR once and copies its classes (classes.jar, libs/*.jar) into the class path."""
    out = os.path.join(aar_dir, name[:-4])
    done = os.path.join(out, '.unpacked')
    if not os.path.exists(done):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(target, 'aars', scope, name)) as z:
            z.extractall(out)
        open(done, 'w').close()
    classes = os.path.join(target, 'classes' if scope == 'main' else 'test-classes')
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    # .kotlin_module files let kotlinc see the libraries' top-level functions
                    if (entry.endswith('.class') and not entry.endswith('module-info.class')) \
                            or entry.endswith('.kotlin_module'):
                        z.extract(entry, classes)
    return out


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+)', dump))


QUALIFIED_V = re.compile(r'-v(\d+)(-|$)')


def fix_library_res(src, dst, known_attrs, macros):
    """Copies one library's res folder, rewriting what aapt v1 and API 29's framework-res reject."""
    shutil.rmtree(dst, ignore_errors=True)
    used_ids, declared_ids = set(), set()
    for folder in sorted(os.listdir(src)):
        m = QUALIFIED_V.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in sorted(os.listdir(os.path.join(src, folder))):
            path = os.path.join(src, folder, f)
            if not f.endswith('.xml'):
                shutil.copy(path, os.path.join(dst, folder, f))
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'<macro name="[^"]*">.*?</macro>\s*', '', text, flags=re.S)
            text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r'\1', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r'<attr \1', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            # android: attributes and style items that API 29's framework does not know
            text = re.sub(r'\s+android:(\w+)="[^"]*"',
                          lambda m: m.group(0) if m.group(1) in known_attrs else '', text)
            text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                          lambda m: m.group(0) if m.group(1) in known_attrs else '', text)
            text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>',
                          lambda m: m.group(0) if m.group(1) in known_attrs else '', text)
            text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>',
                          lambda m: m.group(0) if m.group(1) in known_attrs else '', text)
            used_ids.update(re.findall(r'@id/([\w.]+)', text))
            declared_ids.update(re.findall(r'<item type="id" name="([^"]+)"', text))
            declared_ids.update(re.findall(r'<item name="([^"]+)" type="id"', text))
            with open(os.path.join(dst, folder, f), 'w', encoding='utf-8') as out:
                out.write(text)
    forward = sorted(used_ids - declared_ids)
    if forward:
        os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
        with open(os.path.join(dst, 'values', 'zz_forward_ids.xml'), 'w') as out:
            out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
            out.writelines(f'  <item type="id" name="{i}"/>\n' for i in forward)
            out.write('</resources>\n')


def collect_macros(res):
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith('values'):
            for f in os.listdir(os.path.join(res, folder)):
                text = open(os.path.join(res, folder, f), encoding='utf-8').read()
                for name, value in re.findall(r'<macro name="([^"]*)">(.*?)</macro>', text, re.S):
                    macros[name] = value.strip()
    return macros


def manifest_package(folder):
    path = os.path.join(folder, 'AndroidManifest.xml')
    if not os.path.exists(path):
        return None
    m = re.search(r'package="([^"]+)"', open(path, encoding='utf-8').read())
    return m.group(1) if m else None


def merge_manifest(libs):
    """The app's manifest with the libraries' providers, services and receivers added."""
    app = open(os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), encoding='utf-8').read()
    parts = []
    for lib in libs:
        path = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        application = ET.parse(path).getroot().find('application')
        for child in (application if application is not None else []):
            if child.tag in ('provider', 'service', 'receiver'):
                parts.append(ET.tostring(child, encoding='unicode').replace('${applicationId}', APP_PACKAGE))
    merged = app.replace('</application>', '\n'.join(parts) + '\n</application>', 1)
    if 'xmlns:tools=' not in merged:
        merged = merged.replace('<manifest ', '<manifest xmlns:tools="http://schemas.android.com/tools" ', 1)
    out = os.path.join(target, 'merged', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w', encoding='utf-8') as f:
        f.write(merged)
    return out


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def library_styleables(lib_symbols, symbols):
    """Each library styleable with every attribute its R.txt names: the framework attributes that
    API 29's framework-res lacks (android:lStar ...) keep their real ids, so the library code that
    reads them finds its index fields; the platform that runs the app knows those ids."""
    result = {}
    for (rtype, name), (kind, value) in lib_symbols.items():
        if rtype != 'styleable' or kind != 'int[]':
            continue
        ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', value)]
        attrs = []
        for (ctype, child), (ckind, index) in lib_symbols.items():
            if ctype == 'styleable' and ckind == 'int' and child.startswith(name + '_'):
                i = int(index)
                if i >= len(ids):
                    continue
                own = symbols.get(('attr', child[len(name) + 1:]))
                attr_id = ids[i] if ids[i] else (int(own[1], 16) if own else None)
                if attr_id is not None:
                    attrs.append((attr_id, child))
        if not attrs or ('styleable', name) not in symbols:
            continue
        attrs.sort()
        result[('styleable', name)] = ('int[]', '{ ' + ', '.join('0x%08x' % a for a, _ in attrs) + ' }')
        for index, (_, child) in enumerate(attrs):
            result[('styleable', child)] = ('int', str(index))
    return result


def write_r(package, names, symbols, final):
    by_type = {}
    for key in names:
        if key in symbols:
            by_type.setdefault(key[0], []).append(key)
        elif key[0] == 'styleable':
            continue
    folder = os.path.join(gen_dir, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    mod = 'public static final' if final else 'public static'
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as out:
        out.write(f'package {package};\n\npublic final class R {{\n')
        for rtype in sorted(by_type):
            out.write(f'  public static final class {rtype} {{\n')
            for key in sorted(by_type[rtype]):
                kind, value = symbols[key]
                if kind == 'int[]':
                    out.write(f'    {mod} int[] {key[1]} = {value};\n')
                else:
                    out.write(f'    {mod} int {key[1]} = {value};\n')
            out.write('  }\n')
        out.write('}\n')


def main():
    main_aars = aars('main')
    test_aars = [a for a in aars('test') if a not in main_aars]
    libs = [unpack(a, 'main') for a in main_aars]
    for a in test_aars:
        unpack(a, 'test')

    known_attrs = framework_attrs()
    macros = {}
    for lib in libs:
        if os.path.isdir(os.path.join(lib, 'res')):
            macros.update(collect_macros(os.path.join(lib, 'res')))
    res_dirs = []
    for lib in libs:
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(libres_dir, os.path.basename(lib))
            fix_library_res(res, dst, known_attrs, macros)
            res_dirs.append(dst)

    manifest = merge_manifest(libs)
    shutil.rmtree(gen_dir, ignore_errors=True)
    os.makedirs(gen_dir)
    symbols_dir = os.path.join(target, 'r')
    os.makedirs(symbols_dir, exist_ok=True)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen_dir,
           '--output-text-symbols', symbols_dir, '-F', apk]
    app_res = os.path.join(base, 'src', 'main', 'res')
    for res in [app_res] + res_dirs:
        if os.path.isdir(res):
            cmd += ['-S', res]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')

    symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    packages = {}
    for lib in libs:
        package, rtxt = manifest_package(lib), os.path.join(lib, 'R.txt')
        if package and package != APP_PACKAGE and os.path.exists(rtxt):
            lib_symbols = read_symbols(rtxt)
            packages.setdefault(package, {}).update(
                {key: symbols[key] for key in lib_symbols if key in symbols})
            packages[package].update(library_styleables(lib_symbols, symbols))
    for package, lib_symbols in packages.items():
        write_r(package, lib_symbols.keys(), lib_symbols, final=False)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
                f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    main()
