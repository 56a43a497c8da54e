/*
 * Immutable value holder for one ad provider: an id, a display name, a privacy policy URL and a
 * flag for showing it in consent. Equality, hashing and the string form cover all four fields, so
 * instances built from the same values behave alike as map keys or set members.
 */
package fennevio.apps.undelete.util.ads.core;

import java.net.URL;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdsProviderInfo
{
	// The provider's ID.
	@NotNull private final String id;
	// The provider's name.
	@NotNull private final String name;
	// The provider's privacy policy URL.
	@NotNull private final URL privacyPolicyUrl;
	// If true, indicates the provider should be shown in the consent.
	private final boolean showInConsent;

	public AdsProviderInfo(@NotNull String id, @NotNull String name, @NotNull URL privacyPolicyUrl, boolean showInConsent)
	{
		this.id = id;
		this.name = name;
		this.privacyPolicyUrl = privacyPolicyUrl;
		this.showInConsent = showInConsent;
	}

	@NotNull
	public String getId()
	{
		return id;
	}

	@NotNull
	public String getName()
	{
		return name;
	}

	@NotNull
	public URL getPrivacyPolicyUrl()
	{
		return privacyPolicyUrl;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this == o)
		{
			return true;
		}
		// instanceof also rejects null, so equals(null) is false.
		if (!(o instanceof AdsProviderInfo))
		{
			return false;
		}
		AdsProviderInfo other = (AdsProviderInfo) o;
		return Objects.equals(id, other.id)
			&& Objects.equals(name, other.name)
			&& Objects.equals(privacyPolicyUrl, other.privacyPolicyUrl)
			&& showInConsent == other.showInConsent;
	}

	@Override
	public int hashCode()
	{
		// Standard 31-multiplier combination. The consent flag adds 1 or 0 last, so two infos that
		// differ only in that flag still hash differently.
		int result = Objects.hashCode(id);
		result = result * 31 + Objects.hashCode(name);
		result = result * 31 + Objects.hashCode(privacyPolicyUrl);
		result = result * 31 + (showInConsent ? 1 : 0);
		return result;
	}

	@Override
	@NotNull
	public String toString()
	{
		return "AdsProviderInfo(id=" + id + ", name=" + name + ", privacyPolicyUrl=" + privacyPolicyUrl + ", showInConsent=" + showInConsent + ")";
	}
}
