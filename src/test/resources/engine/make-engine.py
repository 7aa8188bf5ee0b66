#!/usr/bin/env python3
# Stand-in for the vendor's native translation engine packages: for each Android ABI an empty but loadable ELF
# shared object libtranslate_jni.so (no code, no symbols: System.load accepts it on a machine of that ABI), zipped
# as gurumail-translate-<abi>.zip beside this script, and the bundled manifest src/main/assets/
# gurumail-translation-pack.json (url, SHA-256 of the zip, SHA-256 of the library, size) written to match.
import hashlib, io, json, os, struct, zipfile

ABIS = {"arm64-v8a": (64, 183, 0), "armeabi-v7a": (32, 40, 0x05000000), "x86_64": (64, 62, 0), "x86": (32, 3, 0)}

def library(bits, machine, flags):
    w = "Q" if bits == 64 else "I"
    ehsize, phsize, dynsize, symsize = (64, 56, 16, 24) if bits == 64 else (52, 32, 8, 16)
    dyn = ehsize + 3 * phsize
    hsh = dyn + 6 * dynsize
    sym = hsh + 16
    strtab = sym + symsize
    total = strtab + 1
    ident = b"\x7fELF" + bytes([bits // 32, 1, 1, 0]) + bytes(8)
    out = ident + struct.pack("<HHI" + w + w + w + "IHHHHHH", 3, machine, 1, 0, ehsize, 0, flags, ehsize, phsize, 3, 0, 0, 0)
    def ph(kind, fl, off, size, align):
        if bits == 64:
            return struct.pack("<IIQQQQQQ", kind, fl, off, off, off, size, size, align)
        return struct.pack("<IIIIIIII", kind, off, off, off, size, size, fl, align)
    out += ph(1, 6, 0, total, 0x10000) + ph(2, 6, dyn, 6 * dynsize, 8) + ph(0x6474E551, 6, 0, 0, 16)
    for tag, value in ((4, hsh), (5, strtab), (6, sym), (10, 1), (11, symsize), (0, 0)):
        out += struct.pack("<" + w + w, tag, value)
    out += struct.pack("<IIII", 1, 1, 0, 0) + bytes(symsize) + b"\0"
    assert len(out) == total
    return out

here = os.path.dirname(os.path.abspath(__file__))
manifest = {"abis": {}}
for abi, spec in ABIS.items():
    lib = library(*spec)
    buf = io.BytesIO()
    info = zipfile.ZipInfo("libtranslate_jni.so", (1980, 1, 1, 0, 0, 0))
    info.compress_type, info.create_system, info.external_attr = zipfile.ZIP_STORED, 3, 0o644 << 16
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr(info, lib)
    data = buf.getvalue()
    with open(os.path.join(here, "gurumail-translate-%s.zip" % abi), "wb") as f:
        f.write(data)
    manifest["abis"][abi] = {"url": "https://downloads.example/files/gurumail-translate-%s.zip" % abi,
                             "sha256": hashlib.sha256(data).hexdigest(), "librarySha256": hashlib.sha256(lib).hexdigest(),
                             "size": len(data)}
with open(os.path.join(here, "../../../main/assets/gurumail-translation-pack.json"), "w") as f:
    f.write(json.dumps(manifest, indent=2) + "\n")
