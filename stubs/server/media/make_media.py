# Media for the stand-in of the app's API server (stubs/server, tests and local runs only):
# solid colour PNG squares and short WAV sine tones, made with the Python stdlib.
# Regenerate with: python3 stubs/server/media/make_media.py
import math, os, struct, wave, zlib

here = os.path.dirname(os.path.abspath(__file__))

def png(name, rgb, size=96):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    row = b"\0" + bytes(rgb) * size
    ihdr = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr) + chunk(b"IDAT", zlib.compress(row * size, 9)) + chunk(b"IEND", b"")
    open(os.path.join(here, name), "wb").write(data)

def wav(name, freq, seconds, rate=8000):
    with wave.open(os.path.join(here, name), "wb") as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate)
        w.writeframes(b"".join(struct.pack("<h", int(12000 * math.sin(2 * math.pi * freq * i / rate)))
                               for i in range(int(rate * seconds))))

png("rot.png", (200, 40, 40)); png("blau.png", (40, 80, 200)); png("gruen.png", (40, 160, 70)); png("gelb.png", (230, 200, 40))
wav("ton-a.wav", 440, 3); wav("ton-c.wav", 523, 2); wav("vorschau.wav", 880, 1)
