-- What a game does with the plug-ins, run by the example's engine (see README).
local function show(name)
    return function(...) print(name, ...) end
end

-- Ads: the module table and its callbacks.
local ads = require "plugin.tpnapplovin"
local count = 0
for _ in pairs(ads) do count = count + 1 end
print("plugin.tpnapplovin functions:", count)
ads.registerVideoCallbacks(show("video started"), show("video ended"))
ads.registerBlockInterface(show("block interface"))
ads.registerInterstitialAvailabilityChanged(show("interstitial available"))
ads.registerInterstitialClosed(show("interstitial closed"))
ads.registerInterstitialClicked(show("interstitial clicked"))
ads.registerIncentivizedAvailabilityChanged(show("rewarded available"))
ads.registerIncentivizedClosed(show("rewarded closed"))
ads.registerIncentivizedClicked(show("rewarded clicked"))
ads.registerRevenueReport(function(fields) print("revenue", table.concat(fields, ", ")) end)

print("cache before init:")
ads.cacheInterstitial("inter_menu")

-- A mistake the plug-in checks for.
print("init without a table:", pcall(ads.init, "sdk-key"))

print("settings: age restricted (kept until init), muted, creative debugger on")
ads.setIsAgeRestrict(true)
ads.setMutedAudio(true)
ads.enableCreativeDebugger(true)
ads.init({hasUserConsent = true})
ads.showMediationDebugger()
ads.backKeyPressed()

print("interstitials:")
ads.setInterstitialScreen("main menu")
ads.cacheInterstitial("inter_menu")
print("interstitial ready:", ads.hasInterstitialReady("inter_menu"))
ads.showInterstitial("inter_menu")
print("interstitial ready:", ads.hasInterstitialReady("inter_menu"))
ads.showInterstitial("inter_menu")
ads.cacheInterstitial("")

print("rewarded videos:")
ads.setRewardedScreen("shop")
ads.cacheIncentivized("rewarded_coins")
ads.showIncentivized("rewarded_coins")
ads.showIncentivized("rewarded_lives")

-- Instant app.
local instantApp = require "plugin.tpninstantapp"
print("install prompt shown:", instantApp.showInstallPrompt("utm_source=example"))
print("install prompt without a referrer:", pcall(instantApp.showInstallPrompt))

-- Store: the stand-in store answers unpaid, so nothing is owned to restore or consume.
store.init(function(event)
    local transaction = event.transaction
    print(event.name, transaction.state, transaction.errorType, transaction.productIdentifier)
end, "license-key")
store.loadProducts({"coins_100", "coins_500", "vip_monthly", "not_listed"}, function(result)
    for _, product in ipairs(result.products) do
        print("product", product.productIdentifier, product.title, product.localizedPrice, product.price)
    end
end)
store.purchase("coins_500")
store.purchaseSubscription("vip_monthly")
store.purchase("not_listed")
store.restore()
print("restore done")
store.consumePurchase("coins_100")
print("consume done")

-- Run by the engine once the player has left and the activity is destroyed.
function onActivityDestroyed()
    print("activity destroyed")
    ads.cacheIncentivized("rewarded_coins")
    print("ad callbacks after destroy: none fired")
    store.loadProducts({"coins_100", "vip_monthly"}, function(result)
        print("products after destroy:", #result.products)
    end)
end
