/*
 * Adds locale-aware case conversion and scoped builder helpers to SumUpAnnotatedString, each
 * delegating to the wrapped Compose AnnotatedString and wrapping the result again. Each with*
 * helper pushes a style, string annotation or link on the builder, then pops by the returned index
 * in a finally block. Text appended inside the block therefore gets that scope, and the scope
 * closes even if the block throws. buildSumUpAnnotatedString runs its block on a fresh Builder and
 * returns the built string.
 */
@file:JvmName("SumUpAnnotatedStringKt")

package com.fenvevo.designlib.circuitui.components.text.model

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.decapitalize
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.text.toUpperCase

/**
 * Created once and returned by every emptySumUpAnnotatedString call.
 */
private val EmptySumUpAnnotatedString: SumUpAnnotatedString = SumUpAnnotatedString(AnnotatedString(""))

/**
 * The case functions default to LocaleList.current, so output can vary with the device locale;
 * pass a LocaleList for a fixed result.
 */
public fun SumUpAnnotatedString.toUpperCase(localeList: LocaleList = LocaleList.current): SumUpAnnotatedString {
    return SumUpAnnotatedString(annotatedString.toUpperCase(localeList))
}

public fun SumUpAnnotatedString.toLowerCase(localeList: LocaleList = LocaleList.current): SumUpAnnotatedString {
    return SumUpAnnotatedString(annotatedString.toLowerCase(localeList))
}

public fun SumUpAnnotatedString.capitalize(localeList: LocaleList = LocaleList.current): SumUpAnnotatedString {
    return SumUpAnnotatedString(annotatedString.capitalize(localeList))
}

public fun SumUpAnnotatedString.decapitalize(localeList: LocaleList = LocaleList.current): SumUpAnnotatedString {
    return SumUpAnnotatedString(annotatedString.decapitalize(localeList))
}

public inline fun <R> SumUpAnnotatedString.Builder.withStyle(
    style: SumUpSpanStyle,
    block: SumUpAnnotatedString.Builder.() -> R,
): R = pushStyle(style).let {
    try {
        block()
    } finally {
        pop(it)
    }
}

public inline fun <R> SumUpAnnotatedString.Builder.withAnnotation(
    tag: String,
    annotation: String,
    block: SumUpAnnotatedString.Builder.() -> R,
): R = pushStringAnnotation(tag, annotation).let {
    try {
        block()
    } finally {
        pop(it)
    }
}

public inline fun <R> SumUpAnnotatedString.Builder.withLink(
    link: SumUpLinkAnnotation,
    block: SumUpAnnotatedString.Builder.() -> R,
): R = pushLink(link).let {
    try {
        block()
    } finally {
        pop(it)
    }
}

public inline fun buildSumUpAnnotatedString(builder: SumUpAnnotatedString.Builder.() -> Unit): SumUpAnnotatedString =
    SumUpAnnotatedString.Builder().apply(builder).toSumUpAnnotatedString()

public fun emptySumUpAnnotatedString(): SumUpAnnotatedString = EmptySumUpAnnotatedString
