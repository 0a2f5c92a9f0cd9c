/*
 * Function0 under another name; LazyValues lets it back delegated properties.
 */
package app.storage

import app.functional.Function0

interface Lazy<T> : Function0<T>
