#!/usr/bin/env python3
"""Trial compile (see README): compiles src/main/java, stubs/ and the generated R classes together
with all of pending/, or with a named part (shared/parts.tsv) or named files and folders of it,
into target/trial/ without moving anything and without touching what the build makes.
Prints the errors per file (Kotlin by kotlinc, then Java by a javac pass over every Java file,
so Java errors show even while Kotlin fails) and writes them to target/trial/errors.tsv.

    python3 build/trial.py                 # all of pending/
    python3 build/trial.py scan            # one part
    python3 build/trial.py pending/app/ai  # folders or files
    python3 build/trial.py --summary ...   # one line per file: error count
    python3 build/trial.py --none          # src/main/java alone
"""
import glob, os, re, subprocess, sys, time

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, 'target')
trial = os.path.join(target, 'trial')
home = os.path.expanduser('~/.m2/repository')


def run(cmd, **kw):
    return subprocess.run(cmd, cwd=base, capture_output=True, text=True, **kw)


def sources(root):
    out = []
    for dirpath, _, files in os.walk(root):
        out += [os.path.join(dirpath, f) for f in files if f.endswith(('.kt', '.java'))]
    return sorted(out)


def parts_map():
    for path in (os.path.join(base, '..', 'shared', 'parts.tsv'), os.path.join(base, 'shared', 'parts.tsv')):
        if os.path.exists(path):
            parts = {}
            for line in open(path):
                if line.startswith('#') or not line.strip():
                    continue
                name, *prefixes = line.split()
                parts[name] = prefixes
            return parts
    return {}


def part_of(rel, parts):
    best, length = None, -1
    for name, prefixes in parts.items():
        for p in prefixes:
            if (rel == p or rel.startswith(p + '/') or (rel.startswith(p) and '/' not in rel[len(p):])) \
                    and len(p) > length:
                best, length = name, len(p)
    return best


def selection(args):
    pending = os.path.join(base, 'pending')
    if '--none' in args:
        return []
    names = [a for a in args if not a.startswith('--')]
    if not names:
        return sources(pending)
    parts, chosen = parts_map(), []
    for name in names:
        if name in parts:
            chosen += [f for f in sources(pending)
                       if part_of(os.path.relpath(f, pending), parts) == name]
        else:
            path = os.path.abspath(os.path.join(base, name))
            chosen += [path] if os.path.isfile(path) else sources(path)
    return sorted(set(chosen))


def compiler_classpath(kotlin_version):
    jars = []
    for artifact in ('kotlin-compiler-embeddable', 'kotlin-stdlib', 'kotlin-script-runtime', 'kotlin-daemon-embeddable'):
        jars += glob.glob(f'{home}/org/jetbrains/kotlin/{artifact}/{kotlin_version}/{artifact}-{kotlin_version}.jar')
    jars += sorted(glob.glob(f'{home}/org/jetbrains/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar'))[-1:]
    jars += sorted(glob.glob(f'{home}/org/jetbrains/intellij/deps/trove4j/*/trove4j-*.jar'))[-1:]
    jars += sorted(glob.glob(f'{home}/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar'))[-1:]
    jars += sorted(glob.glob(f'{home}/org/jetbrains/annotations/*/annotations-*.jar'))[-1:]
    return os.pathsep.join(jars)


def parse_kotlin(output):
    errors = []
    for line in output.splitlines():
        m = re.match(r'^(?:e: )?(?:file://)?(\S+\.(?:kt|java)):(\d+):(\d+):? (?:error: )?(.*)$', line)
        if m and (line.startswith('e: ') or ': error: ' in line):
            errors.append((os.path.join(base, m.group(1)), int(m.group(2)), 'kotlin', m.group(4)))
        elif line.startswith(('e: ', 'error: ')):
            errors.append(('(kotlinc)', 0, 'kotlin', line.split(': ', 1)[1]))
    return errors


def parse_java(output):
    errors = []
    for line in output.splitlines():
        m = re.match(r'^([^:\s]+\.java):(\d+): error: (.*)$', line)
        if m:
            errors.append((os.path.join(base, m.group(1)), int(m.group(2)), 'java', m.group(3)))
    return errors


def main():
    args = sys.argv[1:]
    started = time.time()
    pom = open(os.path.join(base, 'pom.xml')).read()
    kotlin_version = re.search(r'<kotlin.version>([^<]+)<', pom).group(1)
    # The build itself prepares library classes, R classes and the class path.
    prep = run(['mvn', '-q', '-B', 'generate-sources', 'dependency:build-classpath',
                '-Dmdep.outputFile=target/classpath.txt', '-Dmdep.includeScope=compile'])
    if prep.returncode != 0:
        sys.exit(prep.stdout + prep.stderr + '\nthe build preparation failed')
    classpath = open(os.path.join(target, 'classpath.txt')).read().strip()
    classpath = os.pathsep.join([os.path.join(target, 'classes'), classpath])

    roots = [os.path.join(base, 'src', 'main', 'java'), os.path.join(base, 'stubs'),
             os.path.join(target, 'generated-sources', 'r')]
    files = [f for r in roots for f in sources(r)] + selection(args)
    os.makedirs(trial, exist_ok=True)
    kotlin_out, java_out = os.path.join(trial, 'kotlin'), os.path.join(trial, 'java')
    for d in (kotlin_out, java_out):
        subprocess.run(['rm', '-rf', d])
        os.makedirs(d)

    argfile = os.path.join(trial, 'kotlinc.args')
    with open(argfile, 'w') as f:
        f.write('\n'.join(['-no-stdlib', '-no-reflect', '-jvm-target', '17', '-nowarn',
                           '-Xnullability-annotations=@android.annotation:warn',
                           '-d', kotlin_out, '-classpath', classpath] + files) + '\n')
    kotlin = run(['java', '-Xmx5g', '-Xss8m', '-cp', compiler_classpath(kotlin_version),
                  'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + argfile])
    errors = parse_kotlin(kotlin.stdout + kotlin.stderr)

    java_files = [f for f in files if f.endswith('.java')]
    with open(os.path.join(trial, 'javac.args'), 'w') as f:
        f.write('\n'.join(['-d', java_out, '-proc:none', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000',
                           '-cp', os.pathsep.join([kotlin_out, classpath])] + java_files) + '\n')
    java = run(['javac', '-J-Xmx3g', '@' + os.path.join(trial, 'javac.args')])
    errors += parse_java(java.stdout + java.stderr)

    by_file = {}
    for path, line, lang, message in errors:
        by_file.setdefault(path, []).append((line, message))
    with open(os.path.join(trial, 'errors.tsv'), 'w') as f:
        for path, line, lang, message in errors:
            f.write(f'{os.path.relpath(path, base) if path.startswith("/") else path}\t{line}\t{lang}\t{message}\n')
    summary = '--summary' in args
    for path in sorted(by_file):
        rel = os.path.relpath(path, base) if path.startswith('/') else path
        if summary:
            print(f'{len(by_file[path]):6d}  {rel}')
        else:
            print(f'== {rel} ({len(by_file[path])} errors)')
            for line, message in sorted(by_file[path]):
                print(f'  {line}: {message}')
    print(f'trial compile: {len(files)} source files, {len(errors)} errors in {len(by_file)} files '
          f'({"kotlin ok" if kotlin.returncode == 0 else "kotlin failed"}, '
          f'{"javac ok" if java.returncode == 0 else "javac failed"}), {time.time() - started:.0f} s')
    sys.exit(1 if errors else 0)


if __name__ == '__main__':
    main()
