package com.norrenex.atoptv.di

import javax.inject.Scope

/*
 * Scope for the user subcomponent.
 */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class UserScope
