/*
 * A final checked exception that carries no message or an optional, possibly null, message.
 */
package fennevio.apps.undelete.util.ads.core;

import org.jetbrains.annotations.Nullable;

final public class AdsProviderException extends Exception
{
	public AdsProviderException()
	{
	}

	public AdsProviderException(@Nullable String message)
	{
		super(message);
	}
}
