/*
 * Stand-in for the native MELPe codec test library (libMELPeTest), which is not to be had here.
 * It is not a codec: it implements MELPe.test() with a plain noise pre-processor, an encoder
 * that keeps rate/300 bits of each sample and a decoder that expands them back, so that the app's
 * Run, its options and its CPU figures work on real data.
 *
 * Input and output are 16-bit little-endian mono PCM at 8000 Hz.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

#define SAMPLE_RATE 8000
#define FRAME 180          /* 22.5 ms */
#define NOISE_FLOOR 500    /* frame RMS below this counts as noise */
#define NOISE_GAIN 0.25

static double cpu_seconds(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_THREAD_CPUTIME_ID, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void throw_io(JNIEnv *env, const char *what, const char *path)
{
	char msg[1024];
	snprintf(msg, sizeof msg, "%s %s", what, path);
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

/* Lowers frames whose level stays under the noise floor; louder frames pass. */
static void npp(short *s, long n)
{
	for (long start = 0; start < n; start += FRAME) {
		long end = start + FRAME < n ? start + FRAME : n;
		double energy = 0;
		for (long i = start; i < end; i++)
			energy += (double)s[i] * s[i];
		if (energy < (double)NOISE_FLOOR * NOISE_FLOOR * (end - start))
			for (long i = start; i < end; i++)
				s[i] = (short)(s[i] * NOISE_GAIN);
	}
}

/* Keeps the top bits of each sample. */
static void encode(const short *s, unsigned char *code, long n, int bits)
{
	for (long i = 0; i < n; i++)
		code[i] = (unsigned char)((unsigned short)(s[i] + 32768) >> (16 - bits));
}

/* Expands each code to the middle of its step. */
static void decode(const unsigned char *code, short *s, long n, int bits)
{
	int step = 1 << (16 - bits);
	for (long i = 0; i < n; i++)
		s[i] = (short)(code[i] * step + step / 2 - 32768);
}

static short *read_pcm(const char *path, long *n)
{
	FILE *f = fopen(path, "rb");
	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	long bytes = ftell(f);
	fseek(f, 0, SEEK_SET);
	*n = bytes / 2;
	short *s = malloc(*n * sizeof(short) + 1);
	for (long i = 0; i < *n; i++) {
		int lo = fgetc(f), hi = fgetc(f);
		s[i] = (short)(lo | hi << 8);
	}
	fclose(f);
	return s;
}

static int write_pcm(const char *path, const short *s, long n)
{
	FILE *f = fopen(path, "wb");
	if (!f)
		return 0;
	for (long i = 0; i < n; i++) {
		fputc(s[i] & 0xff, f);
		fputc((s[i] >> 8) & 0xff, f);
	}
	return fclose(f) == 0;
}

JNIEXPORT void JNICALL Java_com_fenvatra_melpedemo_MELPe_test(JNIEnv *env, jobject self,
		jstring inPath, jstring outPath, jshort rate, jboolean codec, jboolean nppOn, jfloatArray cpu)
{
	const char *in = (*env)->GetStringUTFChars(env, inPath, NULL);
	const char *out = (*env)->GetStringUTFChars(env, outPath, NULL);
	float load[3] = {0, 0, 0};
	long n = 0;
	short *s = read_pcm(in, &n);

	if (!s) {
		throw_io(env, "cannot read", in);
	} else {
		double seconds = (double)n / SAMPLE_RATE;
		double t = cpu_seconds();
		if (nppOn) {
			npp(s, n);
			load[0] = (float)(cpu_seconds() - t);
		}
		if (codec) {
			int bits = rate / 300;
			unsigned char *code = malloc(n + 1);
			t = cpu_seconds();
			encode(s, code, n, bits);
			load[1] = (float)(cpu_seconds() - t);
			t = cpu_seconds();
			decode(code, s, n, bits);
			load[2] = (float)(cpu_seconds() - t);
			free(code);
		}
		for (int i = 0; i < 3; i++)
			load[i] = seconds > 0 ? (float)(load[i] / seconds * 100) : 0;
		(*env)->SetFloatArrayRegion(env, cpu, 0, 3, load);
		if (!write_pcm(out, s, n))
			throw_io(env, "cannot write", out);
		free(s);
	}
	(*env)->ReleaseStringUTFChars(env, inPath, in);
	(*env)->ReleaseStringUTFChars(env, outPath, out);
}
