/*
 * Stand-in for the game's native engine, a C++ library that is not part of this project.
 * As the engine on a phone logs to logcat, each native logs one line "Name(args)" through
 * android.util.Log with the tag "engine". It keeps only the state that its callers read back:
 * the exit flag and the orientation allowance.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jboolean exitFlag = JNI_FALSE;

/* args: one letter per argument: s string, i int, b boolean, f float */
static void logcall(JNIEnv *env, const char *name, const char *args, ...)
{
  char line[2048];
  size_t n = snprintf(line, sizeof line, "%s(", name);
  va_list ap;
  va_start(ap, args);
  for (const char *a = args; *a && n < sizeof line - 64; a++)
  {
    if (a != args)
      n += snprintf(line + n, sizeof line - n, ", ");
    if (*a == 's')
    {
      jstring s = va_arg(ap, jstring);
      const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
      n += snprintf(line + n, sizeof line - n, "%.1000s", c ? c : "null");
      if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    else if (*a == 'i')
      n += snprintf(line + n, sizeof line - n, "%d", va_arg(ap, jint));
    else if (*a == 'b')
      n += snprintf(line + n, sizeof line - n, "%s", va_arg(ap, int) ? "true" : "false");
    else
      n += snprintf(line + n, sizeof line - n, "%g", va_arg(ap, double));
  }
  va_end(ap);
  snprintf(line + n, sizeof line - n, ")");
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
  (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, line));
}

#define NATIVE(type, cls, name) JNIEXPORT type JNICALL Java_com_briverio_game_natives_##cls##_##name
#define LOG0(cls, name) NATIVE(void, cls, name)(JNIEnv *e, jclass c) { logcall(e, #name, ""); }
#define LOGS(cls, name) NATIVE(void, cls, name)(JNIEnv *e, jclass c, jstring a) { logcall(e, #name, "s", a); }
#define LOGI(cls, name) NATIVE(void, cls, name)(JNIEnv *e, jclass c, jint a) { logcall(e, #name, "i", a); }
#define LOGB(cls, name) NATIVE(void, cls, name)(JNIEnv *e, jclass c, jboolean a) { logcall(e, #name, "b", a); }

LOG0(Utils, Register)
LOG0(Utils, GooglePlayStartGame)
LOG0(Utils, GooglePlayCleanGPUIDs)
LOG0(Utils, GooglePlayIncrementPostsCount)
LOG0(Utils, HideRevoKbd)
LOG0(Utils, StopFMod)
LOG0(Utils, InitAll)
LOG0(Utils, DestroyAll)
LOGS(Utils, SetDeviceLanguage)
LOGS(Utils, SetDUID)
LOGS(Utils, GooglePlayCreateGame)
LOGS(Utils, GooglePlayAddGPUID)
LOGS(Utils, SendPlayerID)
LOGS(Utils, SendPlayerAlias)
LOGI(Utils, PurchasesRestored)
LOGI(Utils, PurchasesRestoredFailed)
LOGI(Utils, AdResponse)
LOGB(Utils, SetControllerState)
LOGB(Utils, GoogleAuthStopped)

NATIVE(jboolean, Utils, Exit)(JNIEnv *e, jclass c, jboolean value)
{
  logcall(e, "Exit", "b", value);
  return exitFlag = value;
}

NATIVE(jboolean, Utils, GetExitFlag)(JNIEnv *e, jclass c)
{
  logcall(e, "GetExitFlag", "");
  return exitFlag;
}

NATIVE(void, Utils, SetDeviceInfo)(JNIEnv *e, jclass c, jstring device, jstring os, jstring uid)
{
  logcall(e, "SetDeviceInfo", "sss", device, os, uid);
}

NATIVE(void, Utils, GooglePlayJoinGame)(JNIEnv *e, jclass c, jstring devluid, jstring hash)
{
  logcall(e, "GooglePlayJoinGame", "ss", devluid, hash);
}

NATIVE(void, Utils, CheckResponse)(JNIEnv *e, jclass c, jstring key, jint reqID)
{
  logcall(e, "CheckResponse", "si", key, reqID);
}

NATIVE(void, Utils, SetResolution)(JNIEnv *e, jclass c, jint res1, jint res2)
{
  logcall(e, "SetResolution", "ii", res1, res2);
}

NATIVE(void, Utils, PurchaseResponse)(JNIEnv *e, jclass c, jint res, jstring productID, jint statID, jint reqID)
{
  logcall(e, "PurchaseResponse", "isii", res, productID, statID, reqID);
}

LOGS(FileMgr, SetDocDir)
LOGS(FileMgr, SetAppDir)
LOGS(FileMgr, SetPatchDir)
LOGS(FileMgr, SetApkPath)

NATIVE(void, Game, Init)(JNIEnv *e, jclass c, jint width, jint height, jint t, jboolean tvMode)
{
  logcall(e, "Init", "iiib", width, height, t, tvMode);
}

LOG0(Game, ReloadTextures)
LOG0(Game, Update)
LOG0(Game, Render)

NATIVE(jboolean, Game, AllowChangeOrientation)(JNIEnv *e, jclass c)
{
  logcall(e, "AllowChangeOrientation", "");
  return JNI_TRUE;
}

NATIVE(jboolean, Game, ForceQuit)(JNIEnv *e, jclass c)
{
  logcall(e, "ForceQuit", "");
  return exitFlag;
}

NATIVE(void, InputMgr, AddTouchEvent)(JNIEnv *e, jclass c, jfloat x, jfloat y, jint type, jint id)
{
  logcall(e, "AddTouchEvent", "ffii", (double) x, (double) y, type, id);
}

NATIVE(void, InputMgr, AddKeyEvent)(JNIEnv *e, jclass c, jint keyCode, jint type)
{
  logcall(e, "AddKeyEvent", "ii", keyCode, type);
}
