/*
 * Drives a boss through numbered states. update clamps it to the arena and to a floor at y = 0,
 * then runs the current state, and setState sets the velocities, gravity and hitboxes each state
 * starts with. In state 1 the boss faces the player, keeps a 40 to 100 px distance, and reads a
 * per-level script whose non-negative entries are states to enter and whose negative entries are
 * ticks to wait. Positions are in 1/256 px (n << 8). setHitboxActive drives the secondary hitbox,
 * and the states set the primary one.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Boss extends Body {
  /**
   * Sets the stats in the constructor and picks which attack script state 1 queues.
   */
  public int            level      = 0;
  /**
   * Picks between two sprite sets in render; a value of 1 also lifts the drawing by 1 px.
   */
  public int            pose       = 1;
  /**
   * Horizontal pixel shift added in render; only the shake state sets it, to 2.
   */
  public int            bobOffset  = 0;
  public int            scriptLength = 0;
  public int            scriptIndex = 0;
  /**
   * Queue read by state 1: scriptIndex is the next entry and scriptLength is its size.
   */
  public int[]          script     = null;
  /**
   * Set toward the player in state 1; runs, throws, jumps and render mirroring all follow it.
   */
  public boolean        facingRight = true;
  public boolean        enabled    = true;

  /**
   * On, it gives the secondary hitbox the full 20 by 27 px body size with no offset. Off zeroes
   * its size and leaves the offsets as they are.
   */
  public void setHitboxActive(boolean active) {
    if (active) {
      hitOffsetX2 = 0;
      hitOffsetY2 = 0;
      hitWidth2 = 20 << 8;
      hitHeight2 = 27 << 8;
    } else {
      hitWidth2 = 0;
      hitHeight2 = 0;
    }
  }

  /**
   * Calls addDust 1 px below centre on both sides. The 16/15 px offsets swap with facing, so the
   * wider side follows the direction.
   */
  public void spawnDust() {
    if (facingRight) {
      game.addDust(x - (16 << 8), 1 << 8);
      game.addDust(x + (15 << 8), 1 << 8);
    } else {
      game.addDust(x - (15 << 8), 1 << 8);
      game.addDust(x + (16 << 8), 1 << 8);
    }
  }

  /**
   * Stats grow with level; for example, level 2 gives health 46, damage 10 and score 700.
   */
  public Boss(int level) {
    kind = 4;
    x = 0;
    y = 0;
    halfWidth = 20 << 8;
    halfHeight = 27 << 8;
    hitOffsetX = 0;
    hitOffsetY = 0;
    setHitboxActive(true);
    this.level = level;
    this.health = (short) (36 + level * 5);
    this.damage = (short) (8 + level);
    this.score = (short) (500 + level * 100);
    // state is reset before setState(12) because setState ignores a request for the current state.
    state = 0;
    setState(12);
  }

  /**
   * Restarts the queue at the first entry. The array is used as given, and its wait entries are
   * changed in place while it runs.
   */
  public void setScript(int[] script) {
    scriptIndex = 0;
    scriptLength = script.length;
    this.script = script;
  }

  /**
   * move() runs first. The clamps below then record which edges were hit, for this tick's state
   * logic.
   */
  public void update() {
    move();
    boolean floorHit = false;
    boolean leftHit = false;
    boolean rightHit = false;
    if (x - halfWidth < 0) {
      x = halfWidth;
      leftHit = true;
    }
    // leftHit and rightHit end a ground run (state 3) or braking (state 4).
    if (x + halfWidth > game.camera.pixelWidth) {
      x = game.camera.pixelWidth - halfWidth;
      rightHit = true;
    }
    // The bottom edge rests on y = 0, and negative y is up. The halfHeight > 0 test lets the dying
    // state, which zeroes halfHeight, fall past the floor.
    if (y + halfHeight > 0 && halfHeight > 0) {
      floorHit = true;
      y = -halfHeight;
    }
    // By default pose alternates with frame parity; states that need a fixed pose overwrite it
    // below.
    pose = frame % 2;
    switch (state) {
      case 0:
        pose = 1;
        // Settle after landing: at frame 3 it stops any screen shake and hands control to state 1.
        if (frame == 3) {
          game.shaking = false;
          setState(1);
        }
        break;
      case 1:
        // When x is equal to the player's, the boss faces right.
        if (game.player.x >= x)
          facingRight = true;
        else
          facingRight = false;
        int dist = Math.abs(x - game.player.x) >> 8;
        // Distance is in whole pixels. Between 40 and 100 px velX keeps its last value, which on
        // entering state 1 is 512 away from the facing.
        if (dist > 100) {
          if (facingRight)
            velX = 512;
          else
            velX = -512;
        } else if (dist < 40) {
          if (facingRight)
            velX = -512;
          else
            velX = 512;
        }
        if (scriptLength > 0 && scriptIndex < scriptLength) {
          // A negative entry is a wait that is incremented each tick, so -5 holds state 1 for five
          // ticks before the index moves on.
          if (script[scriptIndex] < 0) {
            if (state != 0)
              setState(1);
            script[scriptIndex]++;
            if (script[scriptIndex] == 0)
              scriptIndex++;
            return;
          } else {
            // The entered state's own exit chain leads back to state 1, which then reads the next
            // entry.
            setState(script[scriptIndex]);
            scriptIndex++;
            return;
          }
        }
        // queue the attack pattern for this level
        switch (level) {
          // Each list ends with a -5 wait and is built as a fresh array, so the counts start over.
          // Levels above 4 queue nothing, and state 1 then only steers by distance.
          case 0:
            setScript(new int[]{ 2, -5
            });
            break;
          case 1:
            setScript(new int[]{ 2, 9, 6, -5
            });
            break;
          case 2:
            setScript(new int[]{ 2, 9, 9, 10, 2, 9, 11, 9, 6, -5
            });
            break;
          case 3:
            setScript(new int[]{ 2, 9, 10, 6, 6, 6, 2, 9, 10, 7, 9, 6, 6, 9, 7, 9, -5
            });
            break;
          case 4:
            setScript(new int[]{ 6, 6, 6, 6, 6, 6, 2, 9, 10, 6, 6, 6, 2, 9, 11, 7, 7, 2, 8, 7, 7, 7, 7, 7, 7, 2, -5
            });
            break;
        }
        break;
      case 2: // jumping
        pose = 1;
        if (floorHit) {
          spawnDust();
          setState(3);
        }
        break;
      case 3: // ground run
        pose = 1;
        // Acceleration is cut once |velX| reaches 3000. velX itself is not clamped, so one step
        // may carry it past that.
        if (Math.abs(velX) >= 3000)
          accelX = 0;
        // The run ends when the player's lifeTimer is positive, when a wall is hit, or when the
        // boss has passed the player in its facing direction.
        if (game.player.lifeTimer > 0 || leftHit || rightHit || facingRight && x > game.player.x || !facingRight && x < game.player.x) {
          setState(4);
        }
        // Dust is dropped below the body on every odd frame of the run.
        if (frame % 2 == 1) {
          game.addBossDust(x, y + halfHeight + (3 << 8), facingRight);
        }
        break;
      case 4: // stopping
        pose = 0;
        // Braking ends once velX reaches zero or reverses against the facing, or at a wall, and
        // the boss settles through state 0.
        if (facingRight && velX <= 0 || !facingRight && velX >= 0 || leftHit || rightHit) {
          setState(0);
        }
        break;
      case 5: // jump up
        // The rise at -768 has no gravity until the body is 45 px above the floor; from then on
        // accelY 1000 brings it down.
        if (y <= -(45 << 8))
          accelY = 1000;
        if (accelY > 0)
          pose = 1;
        if (floorHit) {
          game.shaking = true;
          game.shakeAmount = 3;
          spawnDust();
          game.addBossDust(x, y + halfHeight + (3 << 8), facingRight);
          // On landing the primary hitbox becomes a 200 by 1 px strip 25 px below the centre.
          // State 0 keeps it, and only entering state 1 clears it.
          hitHeight = 1 << 8;
          hitWidth = 200 << 8;
          hitOffsetX = 0;
          hitOffsetY = (25 << 8);
          setState(0);
        }
        break;
      case 6: // back
        // The recoil runs against the facing, so the state ends once braking has brought it to zero.
        if (facingRight && velX >= 0 || !facingRight && velX <= 0) {
          setState(1);
        }
        break;
      case 7: // fish
        if (facingRight && velX >= 0 || !facingRight && velX <= 0) {
          setState(1);
        }
        break;
      case 8: // spin
        // At 60 px height it throws a fish, recoils away from its facing, and starts falling. Only
        // the first tick there throws, while no gravity is set yet.
        if (y <= -(60 << 8) && accelY == 0) {
          if (facingRight) {
            game.addFishEnemy(x + (25 << 8), y - (13 << 8), 9 << 8, 0);
            velX = -3000;
            accelX = 800;
          } else {
            game.addFishEnemy(x - (25 << 8), y - (13 << 8), -(9 << 8), 0);
            velX = 3000;
            accelX = -800;
          }
          accelY = 1000;
        }
        if (accelY > 0)
          pose = 1;
        if (floorHit) {
          game.shaking = true;
          game.shakeAmount = 3;
          game.addBossDust(x, y + halfHeight + (3 << 8), facingRight);
          hitHeight = 1 << 8;
          hitWidth = 200 << 8;
          hitOffsetX = 0;
          hitOffsetY = (25 << 8);
          setState(0);
        }
        break;
      case 9: // shake
        // Flipping the sign each tick moves the sprites 2 px left and right in turn, until frame
        // 10 returns the boss to state 1.
        bobOffset = -bobOffset;
        if (frame == 10)
          setState(1);
        break;
      case 10: // jump
        pose = 1;
        if (floorHit) {
          game.addBossDust(x, y + halfHeight + (3 << 8), facingRight);
          setState(4);
        }
        break;
      case 11: // jump
        if (floorHit) {
          game.addBossDust(x, y + halfHeight + (3 << 8), facingRight);
          setState(4);
        }
        break;
      case 12: // falling
        if (floorHit) {
          spawnDust();
          setState(0);
        }
        break;
      case 13: // lose phase
        pose = 1;
        // Only routes: with health left the boss falls again through state 12, otherwise it dies
        // through state 14.
        if (health <= 0)
          setState(14);
        else
          setState(12);
        break;
      case 14:
        pose = 1;
        // The body falls until y passes 100 px, is pinned there, and then idles in state 15, which
        // update does not handle.
        if (y > (100 << 8)) {
          y = (100 << 8);
          setState(15);
        }
        break;
    }
  }
  /**
   * Returns at once for the current state, so a repeated request neither resets frame nor repeats
   * entry effects such as a fish throw.
   */
  public void setState(int newState) {
    if (newState == state)
      return;
    // Only the shake state keeps an offset, so leaving it puts the boss back in place.
    bobOffset = 0;
    switch (newState) {
      case 0: // fall
        setHitboxActive(true);
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 1000;
        break;
      case 1: // ground
        accelX = 0;
        hitWidth = 0;
        hitHeight = 0;
        setHitboxActive(true);
        // The body is lifted 6 px above its floor rest with no gravity. The floor clamp only
        // pushes up, so it hovers there until a later state sets accelY.
        y = -halfHeight - (6 << 8);
        velY = 0;
        accelY = 0;
        if (facingRight)
          velX = -512;
        else
          velX = 512;
        break;
      case 2: // up
        velY = -1000;
        accelY = 1000;
        break;
      case 3: // ground
        setHitboxActive(false);
        hitOffsetX = 0;
        hitOffsetY = 0;
        hitWidth = 20 << 8;
        hitHeight = 27 << 8;
        velX = 0;
        // The run starts from rest, accelerating at 150 in the facing direction.
        if (facingRight)
          accelX = 150;
        else
          accelX = -150;
        break;
      case 4: // stopping
        setHitboxActive(true);
        hitWidth = 0;
        hitHeight = 0;
        if (facingRight) {
          accelX = -256;
        } else {
          accelX = 256;
        }
        break;
      case 5: // jump up
        setHitboxActive(true);
        hitWidth = 0;
        hitHeight = 0;
        accelX = 0;
        accelY = 0;
        velX = 0;
        velY = -768;
        break;
      case 6: // back
        if (facingRight) {
          // The fish starts 25 px ahead and 13 px up at a flat 9 px speed. The boss recoils the
          // other way at 3000 against 800 braking.
          game.addFishEnemy(x + (25 << 8), y - (13 << 8), 9 << 8, 0);
          velX = -3000;
          accelX = 800;
        } else {
          game.addFishEnemy(x - (25 << 8), y - (13 << 8), -(9 << 8), 0);
          velX = 3000;
          accelX = -800;
        }
        setHitboxActive(true);
        hitWidth = 0;
        hitHeight = 0;
        accelY = 0;
        velY = 0;
        break;
      case 7: // fish
        if (facingRight) {
          // The fish speed is one twentieth of the gap to the player's x and to the player's
          // bottom edge plus velY. For example, a player 100 px to the right gives 25600 / 20 =
          // 1280.
          game.addFishEnemy(x + (25 << 8), y - (13 << 8), ((game.player.x - x) / 20), ((game.player.y + game.player.velY + game.player.halfHeight - y) / 20));
          velX = -3000;
          accelX = 800;
        } else {
          game.addFishEnemy(x - (25 << 8), y - (13 << 8), ((game.player.x - x) / 20), ((game.player.y + game.player.velY + game.player.halfHeight - y) / 20));
          velX = 3000;
          accelX = -800;
        }
        setHitboxActive(true);
        hitWidth = 0;
        hitHeight = 0;
        accelY = 0;
        velY = 0;
        break;
      case 8: // spin
        setHitboxActive(true);
        hitWidth = 0;
        hitHeight = 0;
        accelX = 0;
        accelY = 0;
        velX = 0;
        velY = -768;
        break;
      case 9: // shake
        setHitboxActive(false);
        hitOffsetX = 0;
        hitOffsetY = 0;
        hitWidth = 20 << 8;
        hitHeight = 27 << 8;
        velX = 0;
        bobOffset = 2;
        break;
      case 10: // jump
        // Speed is the player distance over 14, along the facing. A player 140 px away gives 35840
        // / 14 = 2560, and state 11 divides by 7 for 5120.
        int xv = Math.abs(game.player.x - x) / 14;
        if (facingRight)
          velX = (xv);
        else
          velX = -(xv);
        hitOffsetX = 0;
        hitOffsetY = 0;
        hitWidth = 20 << 8;
        hitHeight = 27 << 8;
        velY = -4000;
        accelX = 0;
        accelY = 600;
        break;
      case 11: // jump
        xv = Math.abs(game.player.x - x) / 7;
        if (facingRight)
          velX = (xv);
        else
          velX = -(xv);
        hitOffsetX = 0;
        hitOffsetY = 0;
        hitWidth = 20 << 8;
        hitHeight = 27 << 8;
        velY = -4000;
        accelX = 0;
        accelY = 600;
        break;
      case 12: // falling
        accelY = 1000;
        break;
      case 13: // lost phase
        game.shaking = false;
        setHitboxActive(false);
        hitWidth = 0;
        hitHeight = 0;
        break;
      case 14: // dying
        setHitboxActive(false);
        hitWidth = 0;
        hitHeight = 0;
        // With halfHeight at zero, the floor check in update no longer fires.
        halfWidth = 0;
        halfHeight = 0;
        velY = -5000;
        accelX = 0;
        accelY = 600;
        break;
      case 15: // idle
        setHitboxActive(false);
        hitWidth = 0;
        hitHeight = 0;
        x = game.camera.pixelWidth >> 1;
        // bufferWidth << 7 is half of the bufferWidth << 8 span. x follows the player but
        // stays at least that far from either world edge.
        if (game.player.x < (game.bufferWidth << 7))
          x = (game.bufferWidth << 7);
        else if (game.player.x > game.camera.pixelWidth - (game.bufferWidth << 7))
          x = game.camera.pixelWidth - (game.bufferWidth << 7);
        else
          x = game.player.x;
        halfWidth = 0;
        halfHeight = 0;
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        break;
    }
    frame = 0;
    state = (short) newState;
  }
  /**
   * Three parts are placed from one anchor: cheeks, eyes, hair. Offsets are in pixels and mirror
   * with facing.
   */
  public void render() {
    int tempFlip = 0;
    int SPRITE_BOSS_EYES = 0;
    int SPRITE_BOSS_HAIR = 1;
    int SPRITE_BOSS_CHEEKS = 2;
    int SPRITE_BOSS_HAIR_ALT = 3;
    int SPRITE_BOSS_CHEEKS_ALT = 4;
    int eyeX, hairX, cheekX;
    int eyeY, hairY, cheekY;
    int hairImage, cheekImage;
    if (facingRight) {
      // Facing right mirrors every part and moves the eye anchor from -29 px to -34 px.
      tempFlip = DirectGraphics.FLIP_HORIZONTAL;
      eyeX = -34;
      if (pose == 1) {
        hairX = eyeX + 28;
        cheekX = eyeX + 1;
      } else {
        hairX = eyeX + 29;
        cheekX = eyeX - 18;
      }
    } else {
      eyeX = -29;
      if (pose == 1) {
        hairX = eyeX - 18 + 29;
        cheekX = eyeX - 18 + 54;
      } else {
        hairX = eyeX - 18 + 31;
        cheekX = eyeX - 18 + 54;
      }
    }
    eyeY = -34;
    // Pose 1 uses the main hair and cheek images, and pose 0 uses the alternates. For example,
    // pose 1 puts the cheeks at -34 - 57 + 47 = -44 px, drawn at -45.
    if (pose == 1) {
      hairImage = SPRITE_BOSS_HAIR;
      cheekImage = SPRITE_BOSS_CHEEKS;
      hairY = eyeY - 57 + 55;
      cheekY = eyeY - 57 + 47;
    } else {
      hairImage = SPRITE_BOSS_HAIR_ALT;
      cheekImage = SPRITE_BOSS_CHEEKS_ALT;
      hairY = eyeY - 57 + 30;
      cheekY = eyeY - 57 + 27;
    }
    // The layer takes flip, screen y, screen x and image in that order. Subtracting pose raises
    // pose 1 by one pixel.
    game.spriteLayers[this.layer].add(tempFlip, ((game.camera.originY + y) >> 8) + cheekY - pose,
        ((game.camera.originX + x) >> 8) + cheekX + bobOffset, cheekImage);
    game.spriteLayers[this.layer].add(tempFlip, ((game.camera.originY + y) >> 8) + eyeY - pose,
        ((game.camera.originX + x) >> 8) + eyeX + bobOffset, SPRITE_BOSS_EYES);
    game.spriteLayers[this.layer].add(tempFlip, ((game.camera.originY + y) >> 8) + hairY - pose,
        ((game.camera.originX + x) >> 8) + hairX + bobOffset, hairImage);
    this.accelerate();
  }
}
