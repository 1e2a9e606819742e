-- A game's Lua: requires each plugin, uses it a little and prints the events it receives.
local notifications = require "plugin.bubadu.notifications"
local onemobile = require "plugin.bubadu.lib_ads.onemobile"
local smaato = require "plugin.bubadu.lib_ads.smaato"
local firebase = require "plugin.firebaseAnalytics"

local function onAdEvent(e)
	local fields = {}
	for k, v in pairs(e) do fields[#fields + 1] = k .. "=" .. tostring(v) end
	table.sort(fields)
	print("event: " .. table.concat(fields, " "))
	if e.type == "interstitial" and e.status == "loaded" then
		print("show interstitial:", (e.name == "SmaatoEvent" and smaato or onemobile).show_interstitial())
	end
end
Runtime:addEventListener("OnemobileEvent", onAdEvent)
Runtime:addEventListener("SmaatoEvent", onAdEvent)

print("schedule:", notifications.schedule(60, "Your pet is hungry###Feed it now###It misses you", 1, "daily"))
print("schedule:", notifications.schedule(86400, "Come back tomorrow", 2, "daily"))

print("onemobile init:", onemobile.init("203888"))
print("onemobile banner:", onemobile.load_banner("", "213012", "bottom", "small"))
print("onemobile interstitial:", onemobile.load_interstitial("", "")) -- no placement: no ad

print("smaato init:", smaato.init())
print("smaato banner:", smaato.load_banner("1100042525", "130626424", "top", "small"))
print("smaato interstitial:", smaato.load_interstitial("1100042525", "130626425"))

print("firebase init:", firebase.init())
firebase.LogEvent("level_start", { level = 3, hard = true, world = "forest" })
firebase.SetUserProperties("favorite_pet", "cat")
firebase.LogScreen("menu")
