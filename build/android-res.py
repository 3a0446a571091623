#!/usr/bin/env python3
"""Android part of the Maven build (generate-sources), run as `python3 build/android-res.py <target dir>`.

Maven puts no AAR on a class path and Debian's aapt (aapt1) can't read newer library resources, so this:
1. unzips each AAR's classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes);
2. copies each AAR's res, rewritten into forms aapt1 accepts;
3. compiles the app's res and assets with the libraries' res against Debian's framework-res.apk (plus a tiny
   framework stub declaring the newer framework attributes with their real ids) into target/resources.ap_;
4. writes an R class for each library package, with the ids aapt gave (the app's own R.java is committed);
5. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and apk are.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET = os.path.abspath(sys.argv[1])
BASE = os.path.dirname(TARGET)
MAIN = os.path.join(BASE, 'src', 'main')
APP_PACKAGE = 'com.example.kriptohaber'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Framework attributes newer than API 29 that the libraries use, with their real ids.
NEW_FRAMEWORK_ATTRS = {
    'lStar': ('0x01010647', 'float'),
    'dataExtractionRules': ('0x0101063e', 'reference'),
    'enableOnBackInvokedCallback': ('0x0101066c', 'boolean'),
    'windowSplashScreenBackground': ('0x0101062c', 'color'),
    'windowSplashScreenAnimatedIcon': ('0x0101062d', 'reference'),
}
WORK = os.path.join(TARGET, 'android')
NEWER_QUALIFIER = re.compile(r'-v(3\d|[4-9]\d)(-|$)')


def run(command):
    """Runs aapt, showing its output only when it fails (it warns at length about the libraries' res)."""
    done = subprocess.run(command, capture_output=True, text=True)
    if done.returncode:
        sys.exit(done.stdout + done.stderr)


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                    jar.extractall(dest)


def rewrite_values(text, macros):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s[^>]*name="android:[^"]+"[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    text = re.sub(r'<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>(-?[\d.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    return expand_macros(text, macros)


def expand_macros(text, macros):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)


def copy_res(src, dest):
    """Copies one library's res, rewritten for aapt1."""
    macros = {}
    for root, _, files in os.walk(src):
        for f in files:
            if f.endswith('.xml'):
                for name, value in re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>',
                                              open(os.path.join(root, f), encoding='utf-8').read()):
                    macros[name] = value.strip()
    for folder in sorted(os.listdir(src)):
        if NEWER_QUALIFIER.search(folder):
            continue
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            os.makedirs(os.path.join(dest, folder), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy(path, os.path.join(dest, folder, f))
                continue
            text = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            else:
                text = expand_macros(text.replace('"@id/', '"@+id/'), macros)
            open(os.path.join(dest, folder, f), 'w', encoding='utf-8').write(text)


def framework_stub():
    """A tiny package 'android' (id 0x01) declaring the newer framework attributes with their real ids."""
    root = os.path.join(WORK, 'framework-stub')
    os.makedirs(os.path.join(root, 'res', 'values'), exist_ok=True)
    open(os.path.join(root, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    attrs = ''.join(f'<attr name="{n}" format="{f}"/>' for n, (_, f) in NEW_FRAMEWORK_ATTRS.items())
    public = ''.join(f'<public type="attr" name="{n}" id="{i}"/>' for n, (i, _) in NEW_FRAMEWORK_ATTRS.items())
    open(os.path.join(root, 'res', 'values', 'attrs.xml'), 'w').write(f'<resources>{attrs}{public}</resources>\n')
    apk = os.path.join(root, 'framework-stub.apk')
    run(['aapt', 'package', '-f', '-x', '-M', os.path.join(root, 'AndroidManifest.xml'),
                    '-S', os.path.join(root, 'res'), '-I', FRAMEWORK, '-F', apk])
    return apk


def read_symbols(path):
    """R.txt lines: '<java type> <res type> <name> <value>'."""
    out = []
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            out.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return out


def write_library_r(package, symbols, ids):
    by_type = {}
    for java_type, res_type, name, _ in symbols:
        value = ids.get((res_type, name))
        if value is not None:
            by_type.setdefault(res_type, []).append((java_type, name, value))
    lines = [f'package {package};', '', 'public final class R {']
    for res_type in sorted(by_type):
        lines.append(f'  public static final class {res_type} {{')
        for java_type, name, value in by_type[res_type]:
            lines.append(f'    public static {java_type} {name} = {value};')
        lines.append('  }')
    lines.append('}')
    dest = os.path.join(TARGET, 'generated-sources', 'r', *package.split('.'))
    os.makedirs(dest, exist_ok=True)
    open(os.path.join(dest, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(os.path.join(TARGET, 'generated-sources', 'r'), ignore_errors=True)
    libraries = []  # (package, R.txt path, res dir or None)
    for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(TARGET, 'aars', scope)
        for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            unpack_classes(os.path.join(folder, aar), os.path.join(TARGET, classes))
            if scope == 'test':
                continue
            out = os.path.join(WORK, 'aar', aar[:-4])
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extractall(out)
            package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
            res = None
            if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')):
                res = os.path.join(WORK, 'res', aar[:-4])
                copy_res(os.path.join(out, 'res'), res)
            libraries.append((package, os.path.join(out, 'R.txt'), res))

    gen = os.path.join(WORK, 'gen')
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(TARGET, 'resources.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', os.path.join(MAIN, 'AndroidManifest.xml'), '-I', FRAMEWORK, '-I', framework_stub(),
               '-S', os.path.join(MAIN, 'res')]
    for _, _, res in libraries:
        if res:
            command += ['-S', res]
    if os.path.isdir(os.path.join(MAIN, 'assets')):
        command += ['-A', os.path.join(MAIN, 'assets')]
    command += ['-J', gen, '--output-text-symbols', gen, '-F', apk]
    run(command)

    ids = {(res_type, name): value for _, res_type, name, value in read_symbols(os.path.join(gen, 'R.txt'))}
    merged = {}
    for package, r_txt, _ in libraries:
        if package != APP_PACKAGE and os.path.exists(r_txt):
            merged.setdefault(package, {})
            for symbol in read_symbols(r_txt):
                merged[package][(symbol[1], symbol[2])] = symbol
    for package, symbols in merged.items():
        write_library_r(package, list(symbols.values()), ids)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, 'test_config.properties'), 'w').write(
        f'android_merged_manifest={os.path.join(MAIN, "AndroidManifest.xml")}\n'
        f'android_resource_apk={apk}\n'
        f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    main()
