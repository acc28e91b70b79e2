#!/usr/bin/env python3
"""Writes sample.nd, the small nData file the README opens (run: python3 make_sample.py).

16 trials of a drifting sine grating in 4 directions (0, 90, 180, 270), each direction
shown 4 times in a shuffled order. Each trial holds a spike channel 'spk' (rtype 0,
Poisson spikes, faster while the stimulus is on from 100 to 600 ms and fastest at 90),
a continuous channel 'lfp' (rtype 1, an 8 Hz wave whose size follows the direction, plus
noise) and the event codes 'codes' (rtype 3) from the table 'events'. 1000 samples/s.
"""
import math, os, random, struct

random.seed(1)
out = bytearray()
def i(v): out.extend(struct.pack('<i', v))
def f(v): out.extend(struct.pack('<f', v))
def c(v): out.extend(v.encode())
def s(v): i(len(v)); c(v)

i(1); s('sample')
const = [('stim_type', 'c', 'sine'), ('stim_samp', 'f', '1000'), ('MOO_tscale', 'f', '0.002'),
         ('MOO_sscale', 'f', '0.05'), ('MOO_tn', 'i', '64'), ('sf', 'f', '0.5')]
i(len(const))
for name, t, val in const: s(name); c(t); s(val)
i(1); s('direction'); c('i')
events = [('stim_on', 10), ('stim_off', 11), ('reward', 20)]
i(1); s('events'); i(len(events))
for name, num in events: s(name); i(num)

dirs = [d for d in (0, 90, 180, 270) for _ in range(4)]
random.shuffle(dirs)
i(len(dirs))
for k, d in enumerate(dirs):
    i(k); i(2000 * k); i(1); s('direction'); s(str(d)); i(3)
    gain = 1.0 + math.cos(math.radians(d - 90))          # 0 to 2, largest at 90
    spikes = [t for t in range(1000)
              if random.random() < (0.01 + (0.03 * gain if 100 <= t < 600 else 0.0))]
    i(0); s('spk'); i(1); f(1000.0); i(0); i(1000); i(len(spikes))
    for t in spikes: i(t)
    i(1); s('lfp'); i(2); f(1000.0); i(0); i(1000); i(0)
    for t in range(1000):
        f((0.2 + gain) * math.sin(2 * math.pi * 8 * t / 1000.0) + random.gauss(0.0, 0.1))
    i(3); s('codes'); i(3); f(1000.0); i(0); i(1000); i(2); i(0)
    i(100); i(10); i(600); i(11)

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'sample.nd'), 'wb') as fh:
    fh.write(out)
