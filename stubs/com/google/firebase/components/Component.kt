// A stand-in for Firebase's component description, because Firebase's component runtime is not
// part of this build: a component only carries the factory that builds its instance. Firebase's
// container and factory types are the app's own components.ComponentLookup and InstanceFactory.
package com.google.firebase.components

/** The container a factory reads its dependencies from. */
typealias ComponentContainer = components.ComponentLookup

/** Builds a component's instance. */
typealias ComponentFactory<T> = components.InstanceFactory<T>

/** One component and the factory that builds it. */
class Component<T>(val factory: ComponentFactory<T>)
