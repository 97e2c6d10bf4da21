/*
 * Stand-in for the z/OS shared libraries MetadataUtils and BinderAPIExec, keeping data sets as
 * folders under $ZOS_DATASETS (default: the current folder): member HELLO of USER.LOAD is the file
 * USER.LOAD/HELLO, its metadata text MYID the file USER.LOAD/HELLO.MYID, holding the text's UTF-8.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define METADATA(type, name, ...) JNIEXPORT type JNICALL \
    Java_com_hcl_metadata_MetadataUtils_##name(JNIEnv *env, jclass c, ##__VA_ARGS__)

typedef struct { char dsn[128], member[128], id[128], file[4400]; } Args;
typedef struct { char *s; size_t n; } Buf;

static int logToStderr;

static void append(Buf *b, const char *format, ...) {
    va_list ap;
    va_start(ap, format);
    int n = vsnprintf(NULL, 0, format, ap);
    va_end(ap);
    b->s = realloc(b->s, b->n + n + 1);
    va_start(ap, format);
    b->n += vsnprintf(b->s + b->n, n + 1, format, ap);
    va_end(ap);
}

static void logLine(jboolean debug, const char *call, Args *a, const char *what) {
    if (!debug) return;
    FILE *out = logToStderr ? stderr : stdout;
    fprintf(out, "%s %s(%s)%s%s: %s\n", call, a->dsn, a->member, *a->id ? " " : "", a->id, what);
    fflush(out);
}

static int fail(JNIEnv *env, Args *a, const char *what) {
    char message[400];
    snprintf(message, sizeof message, "%s(%s): %s", a->dsn, a->member, what);
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), message);
    return 0;
}

/* The file's length; -1 when there is no such file. */
static long long fileLength(const char *file) {
    struct stat st;
    return stat(file, &st) == 0 && S_ISREG(st.st_mode) ? st.st_size : -1;
}

/* Sets a->file to the member's file; its length, or -1 when there is none. */
static long long memberFile(Args *a) {
    const char *root = getenv("ZOS_DATASETS");
    snprintf(a->file, sizeof a->file, "%s/%s/%s", root && *root ? root : ".", a->dsn, a->member);
    return fileLength(a->file);
}

static void copy(JNIEnv *env, jstring s, char *to) {
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(to, 128, "%s", chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Fills a, a->file being the text's file; false, with an Exception thrown, when there is no member. */
static int args(JNIEnv *env, jstring dsn, jstring member, jstring id, Args *a) {
    copy(env, dsn, a->dsn);
    copy(env, member, a->member);
    copy(env, id, a->id);
    if (memberFile(a) < 0) return fail(env, a, "no such data set or member");
    if (*a->id) strcat(strcat(a->file, "."), a->id);
    return 1;
}

static int byName(const struct dirent **x, const struct dirent **y) {
    return strcmp((*x)->d_name, (*y)->d_name);
}

/* Appends the IDs of the member in a->file in name order, each followed by "," or, with lengths,
   by " <its text's length>\n". */
static void listIds(Args *a, Buf *out, int withLengths) {
    struct dirent **entries;
    size_t n = strlen(a->member);
    char *slash = strrchr(a->file, '/');
    *slash = 0;
    int count = scandir(a->file, &entries, NULL, byName);
    *slash = '/';
    for (int i = 0; i < count; free(entries[i++])) {
        const char *name = strcpy(slash + 1, entries[i]->d_name);
        if (strncmp(name, a->member, n) || name[n] != '.') continue;
        if (!withLengths) append(out, "%s,", name + n + 1);
        else append(out, "%s %lld\n", name + n + 1, fileLength(a->file));
    }
    if (count >= 0) free(entries);
}

static void appendBytes(JNIEnv *env, Buf *out, jbyteArray b) {
    jbyte *p = b ? (*env)->GetByteArrayElements(env, b, NULL) : NULL;
    if (!p) return;
    append(out, "%.*s", (int) (*env)->GetArrayLength(env, b), p);
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
}

static jbyteArray newBytes(JNIEnv *env, const char *s, jsize n) {
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
    return b;
}

static jstring utf8(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "UTF-8");
}

static jboolean put(JNIEnv *env, jstring dsn, jstring member, jstring id, jstring text, jboolean debug, int replace) {
    const char *call = replace ? "replaceMetadata" : "addMetadata";
    Args a;
    if (!args(env, dsn, member, id, &a)) return 0;
    if ((fileLength(a.file) >= 0) != replace) {
        logLine(debug, call, &a, replace ? "no such ID" : "ID already there");
        return 0;
    }
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jbyteArray bytes = (*env)->CallObjectMethod(env, text,
            (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B"), utf8(env));
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    FILE *f = fopen(a.file, "wb");
    int written = f && fwrite(b, 1, n, f) == (size_t) n;
    written = f && fclose(f) == 0 && written;
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    if (!written) return fail(env, &a, "cannot write");
    logLine(debug, call, &a, replace ? "replaced" : "added");
    return 1;
}

METADATA(jboolean, addMetadataImpl, jstring dsn, jstring member, jstring id, jstring text, jboolean debug) {
    return put(env, dsn, member, id, text, debug, 0);
}

METADATA(jboolean, replaceMetadataImpl, jstring dsn, jstring member, jstring id, jstring text, jboolean debug) {
    return put(env, dsn, member, id, text, debug, 1);
}

METADATA(jboolean, removeMetadataImpl, jstring dsn, jstring member, jstring id, jboolean debug) {
    Args a;
    if (!args(env, dsn, member, id, &a)) return 0;
    int removed = remove(a.file) == 0;
    if (!removed && errno != ENOENT) return fail(env, &a, "cannot remove");
    logLine(debug, "removeMetadata", &a, removed ? "removed" : "no such ID");
    return removed;
}

METADATA(jstring, getMetadataImpl, jstring dsn, jstring member, jstring id, jboolean debug) {
    Args a;
    if (!args(env, dsn, member, id, &a)) return NULL;
    long long n = fileLength(a.file);
    if (n < 0) {
        logLine(debug, "getMetadata", &a, "no such ID");
        return NULL;
    }
    char *text = malloc(n + 1);
    FILE *f = fopen(a.file, "rb");
    jbyteArray bytes = f && fread(text, 1, n, f) == (size_t) n ? newBytes(env, text, n) : NULL;
    if (f) fclose(f);
    free(text);
    if (!bytes) return fail(env, &a, "cannot read"), NULL;
    logLine(debug, "getMetadata", &a, "read");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    return (*env)->NewObject(env, string,
            (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V"), bytes, utf8(env));
}

METADATA(jstring, getTextClassIDsImpl, jstring dsn, jstring member, jboolean debug) {
    Args a;
    Buf ids = { calloc(1, 1), 0 };
    jstring result = NULL;
    if (args(env, dsn, member, NULL, &a)) {
        listIds(&a, &ids, 0);
        if (ids.n) ids.s[--ids.n] = 0;
        logLine(debug, "getTextClassIDs", &a, ids.s);
        result = (*env)->NewStringUTF(env, ids.s);
    }
    free(ids.s);
    return result;
}

METADATA(jboolean, logToStderr) {
    return logToStderr = 1;
}

METADATA(jboolean, logToStdout) {
    logToStderr = 0;
    return 1;
}

/* The binder's listing of module DSN(MEMBER): the heading, the invocation, then each class with its length. */
JNIEXPORT jbyteArray JNICALL Java_com_ibm_teamz_build_binder_jni_BinderInfo_getBinderInfo(JNIEnv *env, jobject o,
        jbyteArray module, jbyteArray options, jbyteArray subHeader) {
    Args a = { "" };
    Buf name = { calloc(1, 1), 0 }, out = { calloc(1, 1), 0 };
    jbyteArray result = NULL;
    long long length;
    int end = -1;
    appendBytes(env, &name, module);
    sscanf(name.s, "%127[^(](%127[^)])%n", a.dsn, a.member, &end);
    if (end == (int) name.n && (length = memberFile(&a)) >= 0) {
        appendBytes(env, &out, subHeader);
        append(&out, "\nMODULE %s OPTIONS ", name.s);
        appendBytes(env, &out, options);
        append(&out, "\nB_TEXT %lld\n", length);
        listIds(&a, &out, 1);
        result = newBytes(env, out.s, out.n);
    }
    free(name.s);
    free(out.s);
    return result;
}
