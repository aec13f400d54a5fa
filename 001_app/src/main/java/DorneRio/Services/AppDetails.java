package DorneRio.Services;

/**
 * Where the name or icon of an app's details came from.
 */
public final class AppDetails
{
  public enum AppDataSource
  {
    InstalledApp,
    Cache,
    Dummy
  }
}
