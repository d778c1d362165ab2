/* Stand-in for the GPIB driver library ni4882: only the nine functions GpibInterface calls.
 * Every board and primary address reaches the one tester stand-in (stubs/tester_standin.py) over
 * TCP on 127.0.0.1, port $NI4882_STANDIN_PORT (default 10733). ibwrt forwards the bytes with an LF
 * appended; ibrd returns one reply line, CR LF included. ibsta and ibcnt are per thread.
 *
 *   gcc -shared -fPIC -o stubs/libni4882.so stubs/ni4882_standin.c
 */
#include <netinet/in.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define ERR  0x8000
#define TIMO 0x4000
#define END  0x2000
#define CMPL 0x0100
#define CIC  0x0020
#define DEVS 16 /* device descriptors are DEVS + slot; 0..DEVS-1 are boards */

static struct { int fd, board; } dev[DEVS];
static __thread unsigned long sta, cnt;

/* tmo codes T10us..T1000s, in milliseconds (0 = none) */
static const int tmo_ms[] = { 0, 1, 1, 1, 1, 1, 3, 10, 30, 100, 300, 1000, 3000, 10000, 30000,
	100000, 300000, 1000000 };

static int standin(void)
{
	const char *p = getenv("NI4882_STANDIN_PORT");
	struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = htons(p ? atoi(p) : 10733),
		.sin_addr.s_addr = htonl(INADDR_LOOPBACK) };
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd >= 0 && connect(fd, (struct sockaddr *)&a, sizeof a) != 0) {
		close(fd);
		fd = -1;
	}
	return fd;
}

static unsigned long done(unsigned long s, unsigned long n)
{
	sta = s | CMPL;
	cnt = n;
	return sta;
}

static int fd_of(int ud)
{
	return ud >= DEVS && ud < 2 * DEVS ? dev[ud - DEVS].fd : 0;
}

void SendIFC(int board)
{
	done(board < 0 || board >= DEVS ? ERR : CIC, 0);
}

unsigned long ThreadIbsta(void)
{
	return sta;
}

unsigned long ThreadIbcnt(void)
{
	return cnt;
}

unsigned long ibonl(int ud, int v)
{
	for (int i = 0; i < DEVS && v == 0; i++)
		if (dev[i].fd > 0 && (ud == DEVS + i || ud == dev[i].board)) {
			close(dev[i].fd);
			dev[i].fd = 0;
		}
	return done(0, 0);
}

unsigned long ibln(int board, int pad, int sad, short *listen)
{
	int fd = standin();
	listen[0] = fd >= 0;
	if (fd >= 0)
		close(fd);
	return done(0, 0);
}

int ibdev(int board, int pad, int sad, int tmo, int eot, int eos)
{
	int i = 0;
	while (i < DEVS && dev[i].fd > 0)
		i++;
	int fd = i < DEVS && tmo >= 0 && tmo <= 17 ? standin() : -1;
	if (fd < 0) {
		done(ERR, 0);
		return -1;
	}
	struct timeval t = { tmo_ms[tmo] / 1000, tmo_ms[tmo] % 1000 * 1000 };
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &t, sizeof t);
	dev[i].fd = fd;
	dev[i].board = board;
	done(0, 0);
	return DEVS + i;
}

unsigned long ibclr(int ud)
{
	return done(fd_of(ud) > 0 ? 0 : ERR, 0);
}

unsigned long ibwrt(int ud, const void *buf, size_t n)
{
	int fd = fd_of(ud);
	char *line = malloc(n + 1);
	memcpy(line, buf, n);
	line[n] = '\n';
	int ok = fd > 0 && send(fd, line, n + 1, MSG_NOSIGNAL) == (ssize_t)(n + 1);
	free(line);
	return done(ok ? 0 : ERR, ok ? n : 0);
}

/* Reads up to n bytes, ending after an LF (END); a time-out is ERR|TIMO, a closed connection
 * ERR. */
unsigned long ibrd(int ud, void *buf, size_t n)
{
	int fd = fd_of(ud);
	char *b = buf;
	size_t got = 0;
	if (fd <= 0)
		return done(ERR, 0);
	while (got < n) {
		ssize_t r = recv(fd, b + got, 1, 0);
		if (r != 1)
			return done(r < 0 ? ERR | TIMO : ERR, got);
		if (b[got++] == '\n')
			return done(END, got);
	}
	return done(0, got);
}
