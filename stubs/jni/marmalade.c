/*
 * Stand-in for the Marmalade engine's native side (the game's C code; not rebuilt).
 * It takes every native call of the Java side and logs it as one line "Class.method arg ..."
 * through android.util.Log under the tag "Marmalade": strings as text, null as null, arrays as
 * their elements in brackets, billing purchases as productId:json and items as
 * productId:price:micros:currency.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#include "com_solvito_MainActivity.h"
#include "com_cytelor_marmalade_s3eAbsGooglePlayBilling_s3eAbsGooglePlayBilling.h"
#include "SamsungIAP.h"
#include "gameCircle.h"
#include "wildtangent.h"

typedef struct { char text[16384]; size_t len; } Line;

static void add(Line *l, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    if (l->len < sizeof(l->text))
    {
        int n = vsnprintf(l->text + l->len, sizeof(l->text) - l->len, fmt, ap);
        l->len += n > 0 ? (size_t) n : 0;
    }
    va_end(ap);
}

static void add_string(JNIEnv *env, Line *l, jstring s)
{
    if (s == NULL)
    {
        add(l, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    add(l, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void add_field(JNIEnv *env, Line *l, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
    add_string(env, l, (jstring) (*env)->GetObjectField(env, o, f));
}

static void add_purchase(JNIEnv *env, Line *l, jobject p)
{
    if (p == NULL)
    {
        add(l, "null");
        return;
    }
    add_field(env, l, p, "m_ProductId");
    add(l, ":");
    add_field(env, l, p, "m_JSON");
}

static void add_item(JNIEnv *env, Line *l, jobject i)
{
    add_field(env, l, i, "m_ProductID");
    add(l, ":");
    add_field(env, l, i, "m_Price");
    add(l, ":");
    add_field(env, l, i, "m_PriceAmountMicros");
    add(l, ":");
    add_field(env, l, i, "m_PriceCurrencyCode");
}

typedef void (*AddElement)(JNIEnv *, Line *, jobject);

static void add_array(JNIEnv *env, Line *l, jobjectArray a, AddElement element)
{
    if (a == NULL)
    {
        add(l, "null");
        return;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    add(l, "[");
    for (jsize i = 0; i < n; i++)
    {
        add(l, i ? ", " : "");
        element(env, l, (*env)->GetObjectArrayElement(env, a, i));
    }
    add(l, "]");
}

static void add_string_element(JNIEnv *env, Line *l, jobject s)
{
    add_string(env, l, (jstring) s);
}

static void out(JNIEnv *env, Line *l)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Marmalade"), (*env)->NewStringUTF(env, l->text));
}

static void add_items(JNIEnv *env, Line *l, jobject items)
{
    add_array(env, l, (jobjectArray) items, add_item);
}

static void add_purchases(JNIEnv *env, Line *l, jobject purchases)
{
    add_array(env, l, (jobjectArray) purchases, add_purchase);
}

/* A call with an int and a string, the shape that most callbacks share, and where given an object. */
static void int_string(JNIEnv *env, const char *name, jint value, jstring s, AddElement add_object, jobject o)
{
    Line l = { "", 0 };
    add(&l, "%s %d ", name, value);
    add_string(env, &l, s);
    if (add_object != NULL)
    {
        add(&l, " ");
        add_object(env, &l, o);
    }
    out(env, &l);
}

static void ints(JNIEnv *env, const char *name, int count, ...)
{
    Line l = { "", 0 };
    va_list ap;
    va_start(ap, count);
    add(&l, "%s", name);
    for (int i = 0; i < count; i++)
    {
        add(&l, " %d", va_arg(ap, int));
    }
    va_end(ap);
    out(env, &l);
}

/* MainActivity */

JNIEXPORT void JNICALL Java_com_solvito_MainActivity_native_1viewer_1onWindowFocusChanged(JNIEnv *env, jobject self, jint hasFocus)
{
    ints(env, "MainActivity.native_viewer_onWindowFocusChanged", 1, hasFocus);
}

JNIEXPORT void JNICALL Java_com_solvito_MainActivity_fortumoPaymentResult(JNIEnv *env, jclass cls, jint good, jstring message)
{
    int_string(env, "MainActivity.fortumoPaymentResult", good, message, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_solvito_MainActivity_fortumoPaymentStatusResponse(JNIEnv *env, jclass cls, jint status, jstring sku)
{
    int_string(env, "MainActivity.fortumoPaymentStatusResponse", status, sku, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_solvito_MainActivity_licenseResult(JNIEnv *env, jobject self, jint allow, jint applicationError)
{
    ints(env, "MainActivity.licenseResult", 2, allow, applicationError);
}

JNIEXPORT void JNICALL Java_com_solvito_MainActivity_amazonPaymentResult(JNIEnv *env, jclass cls, jint good, jstring message)
{
    int_string(env, "MainActivity.amazonPaymentResult", good, message, NULL, NULL);
}

/* s3eAbsGooglePlayBilling */

#define BILLING(name) Java_com_cytelor_marmalade_s3eAbsGooglePlayBilling_s3eAbsGooglePlayBilling_##name

JNIEXPORT void JNICALL BILLING(native_1PURCHASE_1CALLBACK)(JNIEnv *env, jclass cls, jint response, jstring message, jobject purchase)
{
    int_string(env, "s3eAbsGooglePlayBilling.native_PURCHASE_CALLBACK", response, message, add_purchase, purchase);
}

JNIEXPORT void JNICALL BILLING(native_1LIST_1PRODUCTS_1CALLBACK)(JNIEnv *env, jclass cls, jint response, jstring message, jobjectArray items)
{
    int_string(env, "s3eAbsGooglePlayBilling.native_LIST_PRODUCTS_CALLBACK", response, message, add_items, items);
}

JNIEXPORT void JNICALL BILLING(native_1RESTORE_1CALLBACK)(JNIEnv *env, jclass cls, jint response, jstring message, jobjectArray purchases)
{
    int_string(env, "s3eAbsGooglePlayBilling.native_RESTORE_CALLBACK", response, message, add_purchases, purchases);
}

JNIEXPORT void JNICALL BILLING(native_1CONSUME_1CALLBACK)(JNIEnv *env, jclass cls, jint response, jstring message)
{
    int_string(env, "s3eAbsGooglePlayBilling.native_CONSUME_CALLBACK", response, message, NULL, NULL);
}

JNIEXPORT void JNICALL BILLING(native_1SETUP_1FINISHED_1CALLBACK)(JNIEnv *env, jclass cls, jint response, jstring message)
{
    int_string(env, "s3eAbsGooglePlayBilling.native_SETUP_FINISHED_CALLBACK", response, message, NULL, NULL);
}

JNIEXPORT void JNICALL BILLING(native_1SERVICE_1DISCONNECTED_1CALLBACK)(JNIEnv *env, jclass cls)
{
    ints(env, "s3eAbsGooglePlayBilling.native_SERVICE_DISCONNECTED_CALLBACK", 0);
}

/* SamsungIAP */

JNIEXPORT void JNICALL Java_SamsungIAP_onPurchasedItemInformationListReceivedCallback(JNIEnv *env, jclass cls, jint requestId, jint numIds, jobjectArray ids)
{
    Line l = { "", 0 };
    add(&l, "SamsungIAP.onPurchasedItemInformationListReceivedCallback %d %d ", requestId, numIds);
    add_array(env, &l, ids, add_string_element);
    out(env, &l);
}

JNIEXPORT void JNICALL Java_SamsungIAP_onPurchaseItemFinishedCallback(JNIEnv *env, jclass cls, jint requestId, jint result)
{
    ints(env, "SamsungIAP.onPurchaseItemFinishedCallback", 2, requestId, result);
}

/* gameCircle */

JNIEXPORT void JNICALL Java_gameCircle_native_1onResponseCallback(JNIEnv *env, jclass cls, jint val)
{
    ints(env, "gameCircle.native_onResponseCallback", 1, val);
}

JNIEXPORT void JNICALL Java_gameCircle_native_1onSendScoreCallback(JNIEnv *env, jclass cls, jint val)
{
    ints(env, "gameCircle.native_onSendScoreCallback", 1, val);
}

JNIEXPORT void JNICALL Java_gameCircle_native_1onSendAchievmentsCallback(JNIEnv *env, jclass cls, jint val)
{
    ints(env, "gameCircle.native_onSendAchievmentsCallback", 1, val);
}

JNIEXPORT void JNICALL Java_gameCircle_native_1onGetAchievmentCallback(JNIEnv *env, jclass cls, jstring id, jfloat val)
{
    Line l = { "", 0 };
    add(&l, "gameCircle.native_onGetAchievmentCallback ");
    add_string(env, &l, id);
    add(&l, " %g", (double) val);
    out(env, &l);
}

JNIEXPORT void JNICALL Java_gameCircle_native_1onGetAchievmentsCallback(JNIEnv *env, jclass cls, jint val)
{
    ints(env, "gameCircle.native_onGetAchievmentsCallback", 1, val);
}

/* wildtangent */

JNIEXPORT void JNICALL Java_wildtangent_OnResult(JNIEnv *env, jclass cls, jboolean result)
{
    ints(env, "wildtangent.OnResult", 1, result ? 1 : 0);
}

JNIEXPORT void JNICALL Java_wildtangent_onConfirmPurchase(JNIEnv *env, jclass cls)
{
    ints(env, "wildtangent.onConfirmPurchase", 0);
}

JNIEXPORT void JNICALL Java_wildtangent_onCancelPurchase(JNIEnv *env, jclass cls)
{
    ints(env, "wildtangent.onCancelPurchase", 0);
}

JNIEXPORT void JNICALL Java_wildtangent_onInvalidRequest(JNIEnv *env, jclass cls)
{
    ints(env, "wildtangent.onInvalidRequest", 0);
}
