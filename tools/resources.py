#!/usr/bin/env python3
"""The Android resource step of the Maven build.

Usage: resources.py <project dir> <target dir> <framework-res.apk>

For each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and libs/*.jar are unpacked
into target/classes, and its res/ is copied to target/aar-res with the few changes Debian's aapt 10 needs.
aapt then compiles src/main/res over the libraries' res/ into target/resources.ap_ and writes R.txt, from which
this script writes com.belnofen.music.R and com.belnofen.core.R (the whole table) and each library's R (only
the names in the library's own R.txt). Last it writes com/android/tools/test_config.properties for Robolectric.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

APP_PACKAGES = ["com.belnofen.music", "com.belnofen.core"]

project, target, framework = sys.argv[1:4]
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
res_copies = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
symbols = os.path.join(target, "r-symbols")
manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(project, "src", "main", "res")
apk = os.path.join(target, "resources.ap_")

ANDROID_NS = "http://schemas.android.com/apk/res/android"


def qualifier_api(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def fix_values(text):
    # <id name="x"/> is not known to aapt 10.
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    # A format on an android: attribute inside a styleable is refused.
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    return text


def copy_res(name, zf):
    """Copies the AAR's res/ and declares in values the ids its files use as @id/: a use may come before the
    file that adds it with @+id/."""
    out = os.path.join(res_copies, name)
    used, defined = set(), set()
    for entry in zf.namelist():
        if not entry.startswith("res/") or entry.endswith("/"):
            continue
        folder = entry.split("/")[1]
        if qualifier_api(folder) >= 30:
            continue
        data = zf.read(entry)
        if entry.endswith(".xml"):
            text = data.decode("utf-8")
            if folder.startswith("values"):
                text = fix_values(text)
                defined.update(re.findall(r'type="id" name="([^"]+)"', text))
            used.update(re.findall(r'"@id/([A-Za-z0-9_.]+)"', text))
            data = text.encode("utf-8")
        path = os.path.join(out, entry)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(data)
    missing = sorted(used - defined)
    if missing and os.path.isdir(out):
        values = os.path.join(out, "res", "values")
        os.makedirs(values, exist_ok=True)
        with open(os.path.join(values, "aapt-ids.xml"), "w") as f:
            f.write("<resources>\n")
            for i in missing:
                f.write('  <item type="id" name="%s"/>\n' % i)
            f.write("</resources>\n")
    return os.path.join(out, "res") if os.path.isdir(os.path.join(out, "res")) else None


def unpack_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith("/") or entry.startswith("META-INF/") and entry.endswith((".SF", ".RSA", ".DSA")):
                continue
            path = os.path.join(classes, entry)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(jar.read(entry))


def read_symbols(text):
    """R.txt lines: 'int type name value' or 'int[] styleable name { v, ... }'."""
    table = []
    for line in text.splitlines():
        parts = line.split(None, 3)
        if len(parts) == 4:
            table.append((parts[0], parts[1], parts[2], parts[3]))
    return table


def write_r(package, entries):
    by_type = {}
    for kind, rtype, name, value in entries:
        by_type.setdefault(rtype, []).append((kind, name, value))
    lines = ["/* Written by tools/resources.py from aapt's R.txt. */", "package %s;" % package, "",
             "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for kind, name, value in by_type[rtype]:
            lines.append("    public static final %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    shutil.rmtree(res_copies, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    shutil.rmtree(symbols, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(symbols, exist_ok=True)
    libraries = {}  # package: the names of its R.txt
    res_dirs = []
    for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not aar.endswith(".aar"):
            continue
        name = aar[:-4]
        with zipfile.ZipFile(os.path.join(aars, aar)) as zf:
            entries = zf.namelist()
            for entry in entries:
                if entry == "classes.jar" or entry.startswith("libs/") and entry.endswith(".jar"):
                    unpack_jar(zf.read(entry))
            package = ET.fromstring(zf.read("AndroidManifest.xml")).get("package")
            names = set()
            if "R.txt" in entries:
                names = {(t, n) for _, t, n, _ in read_symbols(zf.read("R.txt").decode("utf-8"))}
            res = copy_res(name, zf)
            if res:
                res_dirs.append(res)
            if names:
                libraries.setdefault(package, set()).update(names)
    command = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
               "-I", framework, "-S", app_res]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-J", symbols, "--output-text-symbols", symbols, "-F", apk]
    subprocess.run(command, check=True)
    with open(os.path.join(symbols, "R.txt")) as f:
        table = read_symbols(f.read())
    for package in APP_PACKAGES:
        write_r(package, table)
    values = {(t, n): (k, t, n, v) for k, t, n, v in table}
    for package, names in libraries.items():
        if package in APP_PACKAGES:
            continue
        write_r(package, [values[key] for key in sorted(names) if key in values])
    config = os.path.join(target, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=com.belnofen.music\n")


main()
