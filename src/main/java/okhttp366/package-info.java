/**
 * Makes parameters, return values and fields in okhttp366 non-null by default.
 */
@EverythingIsNonNull
package okhttp366;

import okhttp366.internal.annotations.EverythingIsNonNull;
