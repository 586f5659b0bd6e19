/*
 * Stand-in for the native library libOneMusic, whose URL templates are hidden and not written here. Each function
 * of com.belnofen.music.JNIInterface returns the Java system property "onemusic.<function name>", such as
 * onemusic.getLyricSearchPath, or "" when it is not set; the start command and the tests point them at the lyric
 * stand-in server on this machine. The build compiles it with gcc for the machine it runs on.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

#define TEMPLATE(function) \
    JNIEXPORT jstring JNICALL Java_com_belnofen_music_JNIInterface_##function(JNIEnv *env, jclass type) { \
        return property(env, "onemusic." #function); \
    }

TEMPLATE(getLyricSearchPath)
TEMPLATE(getLyricDownloadPath)
TEMPLATE(getYoutubeWebPath)
TEMPLATE(querySongIdURL)
TEMPLATE(querySongLrcContentURL)
TEMPLATE(querySongLinkURL)
