#!/usr/bin/env python3
"""Part of the engine stand-in (stubs/native): checks that the built library exports a JNI symbol
for every `native` method declared in the Java sources (long names for overloads).
Run from the project root: python3 stubs/native/check_natives.py [path/to/libAndroidFBD_Native.so]"""
import collections, pathlib, re, subprocess, sys

so = sys.argv[1] if len(sys.argv) > 1 else 'target/native/libAndroidFBD_Native.so'
syms = set(subprocess.run(['nm', '-D', '--defined-only', so], capture_output=True, text=True,
                          check=True).stdout.split())
TYPES = {'int': 'I', 'long': 'J', 'boolean': 'Z', 'double': 'D', 'short': 'S', 'char': 'C',
         'float': 'F', 'byte': 'B', 'String': 'Ljava_lang_String_2'}
natives = []
for f in sorted(pathlib.Path('src/main/java').rglob('*.java')):
    cls = str(f.relative_to('src/main/java').with_suffix('')).replace('/', '_')
    for m in re.finditer(r'\bnative\s+[\w\[\]<>.]+\s+(\w+)\s*\(([^)]*)\)', f.read_text(errors='replace')):
        params = [p.split()[-2] for p in m.group(2).split(',') if p.strip()]
        natives.append((cls, m.group(1), params))
count = collections.Counter((c, n) for c, n, _ in natives)
missing = []
for cls, name, params in natives:
    sym = f'Java_{cls}_{name}'
    if count[(cls, name)] > 1:
        sym += '__' + ''.join(TYPES.get(p, '?') for p in params)
    if sym not in syms:
        missing.append(sym)
print(f'{len(natives)} natives, {len(natives) - len(missing)} exported')
for s in missing:
    print('missing:', s)
sys.exit(1 if missing or not natives else 0)
