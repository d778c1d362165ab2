#!/usr/bin/env python3
"""Stand-in for the tester: a small TCP server on 127.0.0.1 that speaks the tester's command
protocol (*idn?, noseq, vicl, add, run, cont, step?, phase?, measrslt?, err?, steprslt?, name,
save) for one model and serial number, with one resistance as its DUT.

  python3 stubs/tester_standin.py --model V106 --serial 12345 [--port 10733] [--ohms 100e6]
                                  [--fail 2:0x8]   (status flags word of step 2)
Each step runs about one second after `run`; a hold step waits for `cont`. The sequence is kept
between connections; several connections may be open at once (e.g. socat ptys for RS232 and USB).
"""
import argparse
import socketserver
import threading
import time

TYPES = {"accap", "acw", "dcw", "ir", "aci", "dci", "brkdn", "gb", "lowohm", "pulse", "hold", "pause"}
FIXED = {"brkdn": 1e-6, "cap": 1e-9, "df": 0.01, "inphsa": 1e-6, "quada": 1e-6,
	"inphso": 1e6, "quado": 1e6, "inphsv": 0.1, "quadv": 0.1}
KEYS = set(FIXED) | {"volts", "amps", "ohms"}

p = argparse.ArgumentParser(description="tester stand-in")
p.add_argument("--port", type=int, default=10733)
p.add_argument("--model", default="V106")
p.add_argument("--serial", default="000001")
p.add_argument("--ohms", type=float, default=100e6, help="DUT resistance")
p.add_argument("--fail", action="append", default=[], metavar="N:FLAGS",
	help="status flags word of step N (1-based)")
opt = p.parse_args()
FLAGS = {int(n): int(f, 0) for n, f in (x.split(":") for x in opt.fail)}
MODEL = opt.model.upper()
JOIN = ";" if MODEL.startswith("V1") else ","   # V10x; 95x, 98x and V7x join with ","

lock = threading.Lock()
steps = []      # [type, level]
results = {}    # step number -> [elapsed, attempted]
current = 0     # 1-based running step, 0 when idle
started = 0.0   # start time of the running step
error = 0


def advance():
	"""Ends the running step once its second is over (a hold step waits for cont)."""
	while current and steps[current - 1][0] != "hold" and time.time() - started >= 1.0:
		finish(started + 1.0)


def finish(now):
	global current, started
	results[current] = [round(now - started, 3), 1]
	current = current + 1 if current < len(steps) else 0
	started = now


def level():
	return steps[current - 1][1] if current else 0.0


def measure(key):
	v = level()
	if key == "volts":
		return v
	if key == "amps":
		return v / opt.ohms
	if key == "ohms":
		return opt.ohms
	return FIXED[key]


def number(x):
	try:
		return float(x)
	except ValueError:
		return None


def steprslt(n):
	r = [0.0] * 19
	if n in results and 0 < n <= len(steps):
		kind, v = steps[n - 1]
		amps = v / opt.ohms
		r[0], (r[1], r[2]) = FLAGS.get(n, 0), results[n]
		if kind not in ("hold", "pause"):
			check1 = {"accap": FIXED["cap"], "ir": opt.ohms, "lowohm": opt.ohms}.get(kind, amps)
			check2 = FIXED["df"] if kind == "accap" else 0.0
			r[3:7] = [v, amps, opt.ohms if kind == "ir" and MODEL.startswith("V7") else amps, v]
			r[7:15] = [check1] * 4 + [check2] * 4
	return ",".join(str(int(x)) if i in (0, 2) else repr(x) for i, x in enumerate(r))


def command(c, answers):
	"""Carries out one command; a query appends its answer."""
	global steps, current, started, error
	f = c.split(",")
	word = f[0].strip().lower()
	if word == "*idn?":
		answers.append("STANDIN,%s,%s,1.0" % (opt.model, opt.serial))
	elif word == "noseq":
		steps, current = [], 0
		results.clear()
	elif word in ("vicl", "name", "save"):
		pass
	elif word == "add":
		kind = f[1].strip().lower() if len(f) > 1 else ""
		if not kind or len(f) < 3:
			error = 5
		elif kind not in TYPES:
			error = 7
		else:
			nums = [n for n in map(number, f[2:]) if n is not None]
			steps.append([kind, nums[0] if nums else 0.0])
	elif word == "run":
		results.clear()
		current, started = (1 if steps else 0), time.time()
	elif word == "cont":
		if current:
			finish(time.time())
	elif word == "step?":
		answers.append(str(current))
	elif word == "phase?":
		t = time.time() - started
		answers.append("0" if not current else "2" if steps[current - 1][0] == "hold" else "1" if t < 0.3 else "2" if t < 0.7 else "3")
	elif word == "err?":
		answers.append(str(error))
		error = 0
	elif word in ("measrslt?", "steprslt?") and len(f) < 2:
		error = 5
	elif word == "measrslt?" and f[1].strip().lower() in KEYS:
		answers.append(repr(measure(f[1].strip().lower())))
	elif word == "steprslt?" and f[1].strip().isdigit():
		answers.append(steprslt(int(f[1])))
	else:
		error = 7


class Handler(socketserver.StreamRequestHandler):
	def handle(self):
		for raw in self.rfile:
			answers = []
			with lock:
				advance()
				for c in raw.decode("latin-1").strip("\r\n").split(";"):
					if c.strip():
						command(c, answers)
			if answers:
				self.wfile.write((JOIN.join(answers) + "\r\n").encode("latin-1"))


class Server(socketserver.ThreadingTCPServer):
	allow_reuse_address = True
	daemon_threads = True


with Server(("127.0.0.1", opt.port), Handler) as server:
	server.serve_forever()
