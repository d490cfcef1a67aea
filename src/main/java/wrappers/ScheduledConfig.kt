package wrappers

import android.view.ContentInfo
import java.util.concurrent.ScheduledExecutorService

/** A configuration. */
open class BaseConfig

/** A configuration and the scheduler its work runs on. */
class ScheduledConfig(@JvmField val config: BaseConfig, @JvmField val scheduler: ScheduledExecutorService)

/** The platform's ContentInfo. */
class PlatformContent(@JvmField val info: ContentInfo)
